//Stand-in for the Bukkit API: a configuration read and written as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	
	//A missing file gives an empty configuration.
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if(file.exists()) {
				config.load(file);
			}
		} catch(IOException | InvalidConfigurationException e) {
			// Bukkit logs a severe "Cannot load" message through its logger here; this stub prints
			// the stack trace instead.
			e.printStackTrace();
		}
		return config;
	}
	
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object root;
		try {
			root = yaml().load(contents);
		} catch(YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if(root != null && !(root instanceof Map)) {
			throw new InvalidConfigurationException("The top level is not a map of keys.");
		}
		replaceAll(root == null ? Map.of() : (Map<?, ?>) root);
	}
	
	public String saveToString() {
		Map<String, Object> map = toMap();
		return map.isEmpty() ? "" : yaml().dump(map);
	}
	
	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}
}
