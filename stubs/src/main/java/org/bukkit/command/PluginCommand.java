//Stand-in for the Bukkit API: a command that a plug-in names in its plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin plugin;
	private CommandExecutor executor;
	
	public PluginCommand(String name, Plugin plugin) {
		super(name);
		this.plugin = plugin;
	}
	
	public Plugin getPlugin() {
		return plugin;
	}
	
	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
	
	//Hands the command to its executor; with none set, or the plug-in disabled, it does nothing.
	public boolean execute(CommandSender sender, String label, String[] args) {
		if(!plugin.isEnabled()) {
			sender.sendMessage("/" + getName() + " can not run: its plug-in is disabled.");
			return false;
		}
		return executor != null && executor.onCommand(sender, this, label, args);
	}
}
