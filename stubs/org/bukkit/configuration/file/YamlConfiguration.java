// Stand-in for the Paper API, which no registry here serves: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file read with SnakeYAML; every key is a string, as YAML's 3: is read as a number. */
public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** A file that does not exist gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException exception) {
            // A read error throws here, where Bukkit logs it and returns an empty configuration.
            throw new IllegalArgumentException("Cannot load " + file, exception);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(keys(new Yaml().load(reader)));
    }

    private static Map<String, Object> keys(Object yaml) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (yaml instanceof Map<?, ?> map) {
            map.forEach((key, value) -> out.put(String.valueOf(key),
                    value instanceof Map ? keys(value) : value));
        }
        return out;
    }
}
