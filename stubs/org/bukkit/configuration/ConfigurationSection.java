// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by dotted path; a value missing here is looked up in the defaults. */
public class ConfigurationSection {

    private final Map<String, Object> values;
    protected ConfigurationSection defaults;

    protected ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }

    public String getString(String path, String def) {
        String value = getString(path);
        return value == null ? def : value;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            list.forEach(value -> out.add(String.valueOf(value)));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map
                ? new ConfigurationSection((Map<String, Object>) map,
                        defaults == null ? null : defaults.getConfigurationSection(path))
                : null;
    }

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored and only this level's own keys come back, while Bukkit with
        // true also lists every nested path such as a.b.
        return values.keySet();
    }
}
