// Stand-in for a plug-in's plugin.yml: its name, version, main class and commands, each with its usage line.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name, version, main;
	/** Found without regard to case, as the real server does. */
	private final Map<String, Command> commands = new TreeMap<String, Command>(String.CASE_INSENSITIVE_ORDER);

	public PluginDescriptionFile(InputStream in) {
		Map<String, Object> yaml = new Yaml().load(in);
		name = (String) yaml.get("name");
		version = String.valueOf(yaml.get("version"));
		main = (String) yaml.get("main");
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) yaml.get("commands");
		// Here a plugin.yml without a commands section throws. Bukkit accepts it.
		for (Map.Entry<String, Map<String, String>> command : declared.entrySet()) {
			commands.put(command.getKey(), new Command(command.getValue().get("usage")));
		}
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public Map<String, Command> getCommands() {
		return commands;
	}
}
