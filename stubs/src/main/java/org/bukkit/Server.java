// Stand-in for the Minecraft server and its console: run in a folder, it loads the jars in plugins/ there and
// takes console lines (players joining, commands, attacks) until stop. One world; no game runs between lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Player> online = new ArrayList<Player>();
	/** Every player who has joined, by name, the latest object for each. */
	private final Map<String, Player> known = new LinkedHashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			deliver("console", message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public Server getServer() {
			return Server.this;
		}
	};

	/** The server's log, the plug-ins' included, goes to out. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage() + (record.getThrown() != null ? ": " + record.getThrown() : ""));
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (int i = 0; jars != null && i < jars.length; i++) {
			server.load(jars[i]);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.line(line)) {
				return;
			}
		}
		server.line("stop");
	}

	/** Loads a plug-in from a jar or a folder of classes, and enables it. */
	public void load(File file) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, file, new File(folder, "plugins"));
		plugins.add(plugin);
		plugin.onEnable();
	}

	/** Carries out one console line; false once the server has stopped. */
	public boolean line(String line) {
		String[] words = line.trim().split("\\s+");
		CommandSender sender = console;
		try {
			switch (words[0]) {
			case "stop":
				for (JavaPlugin plugin : plugins) {
					plugin.onDisable();
				}
				return false;
			case "join":
				join(words[1]);
				break;
			case "quit":
				Player leaving = getPlayer(words[1]);
				world.entities.remove(leaving);
				online.remove(leaving);
				break;
			case "op":
				ops.add(words[1]);
				break;
			case "as":
				if (getPlayer(words[1]) == null) {
					out.println(words[1] + " is not online");
					break;
				}
				sender = getPlayer(words[1]);
				command(sender, Arrays.copyOfRange(words, 2, words.length));
				break;
			case "attack":
				attack(words);
				break;
			case "target":
				target(getPlayer(words[1]));
				break;
			case "sunrise":
				sunrise();
				break;
			case "list":
				for (Player player : online) {
					out.println(strip(player.getDisplayName()) + " health " + player.getHealth());
				}
				for (Entity zombie : zombies()) {
					out.println("Zombie at " + zombie.getLocation());
				}
				break;
			case "":
				break;
			default:
				command(console, words);
			}
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred: " + e);
			e.printStackTrace(out);
		}
		return true;
	}

	private void command(CommandSender sender, String[] words) {
		for (JavaPlugin plugin : plugins) {
			Command command = plugin.getCommand(words[0]);
			if (command != null) {
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		out.println("Unknown command: " + words[0]);
	}

	private void join(String name) {
		// A player who joins again is a new object at 0 64 0 with full health here, whereas the
		// real server restores the player's saved position and health.
		Player player = new Player(this, name, new Location(world, 0, 64, 0));
		online.add(player);
		known.put(name, player);
		world.entities.add(player);
		out.println(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	/** attack NAME|zombie VICTIM [DAMAGE] */
	private void attack(String[] words) {
		Player victim = getPlayer(words[2]);
		Entity attacker = getPlayer(words[1]);
		if (words[1].equalsIgnoreCase("zombie")) {
			attacker = zombies().isEmpty() ? null : zombies().get(0);
		}
		if (victim == null || attacker == null) {
			out.println("No such attacker or victim");
			return;
		}
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			out.println("The attack was cancelled");
		} else {
			victim.damage(words.length > 3 ? Double.parseDouble(words[3]) : 20, attacker);
		}
	}

	private void target(Player player) {
		List<Entity> zombies = zombies();
		int cancelled = 0;
		for (Entity zombie : zombies) {
			EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(zombie, player);
			pluginManager.callEvent(event);
			if (event.isCancelled()) {
				cancelled++;
			}
		}
		out.println(cancelled + " of " + zombies.size() + " zombies' targeting cancelled");
	}

	private void sunrise() {
		int burned = 0;
		for (Entity zombie : zombies()) {
			EntityCombustEvent event = new EntityCombustEvent(zombie);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				// An uncancelled combustion removes the zombie at once, where in the game a
				// burning zombie takes fire damage over time.
				zombie.remove();
				burned++;
			}
		}
		out.println(burned + " zombies burned");
	}

	private List<Entity> zombies() {
		List<Entity> zombies = new ArrayList<Entity>();
		for (Entity entity : world.getEntities()) {
			if (entity.getType() == EntityType.ZOMBIE) {
				zombies.add(entity);
			}
		}
		return zombies;
	}

	private static String strip(String message) {
		return message.replaceAll("\u00a7.", "");
	}

	/** Prints a message with whom it went to. */
	public void deliver(String to, String message) {
		out.println("[to " + to + "] " + strip(message));
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	/**
	 * This returns nothing, where Bukkit's broadcastMessage returns the number of players who got
	 * the message.
	 */
	public void broadcastMessage(String message) {
		deliver("everyone", message);
	}

	/**
	 * There is only one world, unlike the real server's several worlds.
	 */
	public List<World> getWorlds() {
		return Arrays.asList(world);
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	/**
	 * Lists only the players who joined since this server started, held in memory; the real server
	 * also lists players from earlier runs, kept on disk.
	 */
	public OfflinePlayer[] getOfflinePlayers() {
		return known.values().toArray(new OfflinePlayer[0]);
	}

	/** The online player of that name, or null. */
	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
