//Stand-in for the Bukkit API: a player on the server.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
	String getDisplayName();
}
