//Stand-in for the Bukkit API: runs tasks on the server's main thread after a delay in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	//Returns the task's id; ids count from 1.
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	
	void cancelTask(int taskId);
}
