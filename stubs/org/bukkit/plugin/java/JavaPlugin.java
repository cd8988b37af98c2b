// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** A plug-in's main class; the server creates it and hands it its place with init. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, String name, File dataFolder, Logger logger,
                           Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final Server getServer() {
        return server;
    }

    public final String getName() {
        return name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a file of the jar into the data folder. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // An existing file is kept silently, unlike Bukkit, which logs a warning.
        if (file.exists() && !replace) {
            return;
        }
        file.getParentFile().mkdirs();
        // A resource missing from the jar makes Files.copy throw an uncaught NullPointerException,
        // unlike Bukkit, which throws IllegalArgumentException.
        try (InputStream in = getResource(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            logger.severe("Could not save " + name + ": " + exception.getMessage());
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** config.yml of the data folder, with the jar's config.yml as defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            // Without a config.yml in the jar this throws NullPointerException, unlike Bukkit,
            // which then sets no defaults.
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8)));
        }
        return config;
    }
}
