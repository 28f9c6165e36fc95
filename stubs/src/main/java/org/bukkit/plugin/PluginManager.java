//Stand-in for the Bukkit API: turns the server's plug-ins off.
package org.bukkit.plugin;

public interface PluginManager {
	//Runs the plug-in's onDisable once; its commands are refused from then on.
	void disablePlugin(Plugin plugin);
}
