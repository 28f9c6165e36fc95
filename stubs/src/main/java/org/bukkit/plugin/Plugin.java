//Stand-in for the Bukkit API: a plug-in as the server sees it.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
	File getDataFolder();
	
	FileConfiguration getConfig();
	
	Server getServer();
	
	boolean isEnabled();
	
	void onEnable();
	
	void onDisable();
}
