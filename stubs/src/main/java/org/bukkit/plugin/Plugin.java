//Stand-in for the Bukkit API: a plug-in as the server sees it.
package org.bukkit.plugin;

public interface Plugin {
	boolean isEnabled();
}
