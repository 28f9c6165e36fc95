//Stand-in for the Bukkit API: a configuration kept in a file, with defaults for the keys it lacks.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
	private final Options options = new Options();
	private FileConfiguration defaults;
	
	public Object get(String path) {
		Object value = super.get(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}
	
	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}
	
	public Options options() {
		return options;
	}
	
	//Replaces what is in memory with the file's contents.
	public void load(File file) throws IOException, InvalidConfigurationException {
		loadFromString(Files.readString(file.toPath()));
	}
	
	//Makes the missing folders.
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString());
	}
	
	public abstract void loadFromString(String contents) throws InvalidConfigurationException;
	
	public abstract String saveToString();
	
	//With copyDefaults, the keys missing here are written from the defaults.
	protected Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		if(options.copyDefaults && defaults != null) {
			merge(map, defaults.toMap());
		}
		return map;
	}
	
	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for(Map.Entry<String, Object> entry : from.entrySet()) {
			Object value = into.putIfAbsent(entry.getKey(), entry.getValue());
			if(value instanceof Map && entry.getValue() instanceof Map) {
				merge((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
			}
		}
	}
	
	public class Options {
		private boolean copyDefaults;
		
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
