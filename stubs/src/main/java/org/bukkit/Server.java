//Stand-in for the Bukkit API: the server that runs the plug-ins.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	//The online player with this exact name ignoring case, else one whose name starts with it.
	Player getPlayer(String name);
	
	//The online player, else the name this UUID last joined with.
	OfflinePlayer getOfflinePlayer(UUID id);
	
	//The online player with this exact name ignoring case, else the player who last joined with it,
	//else one who never joined, with the UUID an offline-mode server gives the name.
	OfflinePlayer getOfflinePlayer(String name);
	
	Collection<? extends Player> getOnlinePlayers();
	
	BukkitScheduler getScheduler();
	
	PluginCommand getPluginCommand(String name);
	
	PluginManager getPluginManager();
}
