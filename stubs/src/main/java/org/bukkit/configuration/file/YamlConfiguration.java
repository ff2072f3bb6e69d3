// Stand-in for Bukkit's YAML configuration: reads a file or a stream through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** Empty when the file is missing. */
	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.exists()) {
			return new YamlConfiguration();
		}
		try (InputStream in = new FileInputStream(file)) {
			return loadConfiguration(in);
		} catch (IOException e) {
			// Here a read failure throws. Bukkit logs it and returns an empty configuration.
			throw new IllegalArgumentException("Cannot read " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(InputStream in) {
		YamlConfiguration configuration = new YamlConfiguration();
		Object loaded = new Yaml().load(in);
		if (loaded instanceof Map) {
			configuration.root = (Map<String, Object>) loaded;
		}
		return configuration;
	}
}
