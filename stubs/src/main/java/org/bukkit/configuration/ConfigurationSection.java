//Stand-in for the Bukkit API: a section of a configuration, its keys in the order they were set.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<>();
	
	//A path is keys joined by '.'; one that ends in '.' names that section itself.
	public Object get(String path) {
		Object value = this;
		for(String key : path.split("\\.")) {
			if(!(value instanceof ConfigurationSection)) {
				return null;
			}
			value = ((ConfigurationSection) value).values.get(key);
		}
		return value;
	}
	
	//Makes the missing parent sections; null removes the key, and makes no section for it.
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		ConfigurationSection section = this;
		for(int i = 0; i < keys.length - 1; i++) {
			if(!(section.values.get(keys[i]) instanceof ConfigurationSection)) {
				if(value == null) {
					return;
				}
				section.values.put(keys[i], new ConfigurationSection());
			}
			section = (ConfigurationSection) section.values.get(keys[i]);
		}
		if(value == null) {
			section.values.remove(keys[keys.length - 1]);
		} else {
			section.values.put(keys[keys.length - 1], value);
		}
	}
	
	//A new empty section in place of what the path held.
	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection();
		set(path, section);
		return section;
	}
	
	public boolean contains(String path) {
		return get(path) != null;
	}
	
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	//A new list the caller may change; empty for a missing path.
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if(value instanceof List) {
			for(Object item : (List<?>) value) {
				if(item != null) {
					list.add(item.toString());
				}
			}
		}
		return list;
	}
	
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}
	
	//A new set of the keys; deep adds the paths of the keys in the sections below.
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for(Map.Entry<String, Object> entry : values.entrySet()) {
			keys.add(entry.getKey());
			if(deep && entry.getValue() instanceof ConfigurationSection) {
				for(String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
					keys.add(entry.getKey() + "." + key);
				}
			}
		}
		return keys;
	}
	
	//The values as plain nested maps, as YAML writes them.
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for(Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			map.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value);
		}
		return map;
	}
	
	//Replaces the values with those of plain nested maps, as YAML reads them.
	protected void replaceAll(Map<?, ?> map) {
		values.clear();
		for(Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			if(value instanceof Map) {
				ConfigurationSection section = new ConfigurationSection();
				section.replaceAll((Map<?, ?>) value);
				value = section;
			}
			values.put(String.valueOf(entry.getKey()), value);
		}
	}
}
