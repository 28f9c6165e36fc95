//Stand-in for the Bukkit API: a player whether online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	//The name the player last joined with; null for a player who never joined.
	String getName();
	
	UUID getUniqueId();
}
