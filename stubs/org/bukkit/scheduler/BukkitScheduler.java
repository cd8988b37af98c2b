// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs every task at once on the calling thread, which is the only thread of the stand-in. */
public class BukkitScheduler {

    public void runTask(Plugin plugin, Runnable task) {
        task.run();
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        task.run();
    }
}
