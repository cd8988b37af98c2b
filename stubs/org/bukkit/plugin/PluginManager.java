// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Enables and disables plug-ins and runs their event handlers in priority order. */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // Only public one-parameter methods count, unlike Bukkit, which also scans the
            // listener's non-public methods and logs a handler whose parameter is not an event.
            if (info != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.info().ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass "
                        + event.getClass().getSimpleName(), exception.getCause());
            }
        }
    }

    /** A plug-in whose onEnable throws is logged and disabled, as a server does. */
    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling", exception);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java && java.isEnabled()) {
            java.getLogger().info("Disabling " + java.getName());
            java.setEnabled(false);
            // Only handlers go, unlike Bukkit, which also cancels the plug-in's tasks.
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }
}
