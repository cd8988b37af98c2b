// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration(Map<String, Object> values) {
        super(values, null);
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }
}
