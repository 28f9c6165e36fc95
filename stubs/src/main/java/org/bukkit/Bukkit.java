//Stand-in for the Bukkit API: the static way in to the server that runs the plug-ins.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;
	
	public static Server getServer() {
		return server;
	}
	
	//Set by the server before it loads any plug-in.
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
	
	public static OfflinePlayer getOfflinePlayer(UUID id) {
		return server.getOfflinePlayer(id);
	}
	
	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}
	
	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
