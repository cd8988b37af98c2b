// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.event;

/**
 * Bukkit's Event has no cancelled flag; here every event carries one.
 */
public abstract class Event {

    private boolean cancelled;

    /** Used by the events that implement {@link Cancellable}. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
