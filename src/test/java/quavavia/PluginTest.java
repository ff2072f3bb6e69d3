package quavavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs the stand-in server in a temporary folder with the plug-in of target/classes, and types console lines. */
class PluginTest {
	/**
	 * JUnit gives each test method a new instance, so each test has a fresh folder and no player
	 * file left from another test.
	 */
	@TempDir
	File folder;
	/**
	 * A single buffer takes all the server's output, across restarts too; run clears it before
	 * each batch of lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/** Starts the server, config.yml holding the given lines, if any. */
	private void start(String config) throws Exception {
		File data = new File(folder, "plugins/TurtleZombies");
		// Makes the data folder before the server starts, so that a config.yml written here is in
		// place when the plug-in enables.
		data.mkdirs();
		if (config != null) {
			Files.writeString(new File(data, "config.yml").toPath(), config);
		}
		// Autoflush on, so each println is already in the buffer when run reads it.
		server = new Server(folder, new PrintStream(out, true));
		// The path is relative to the working directory, so the classes must be compiled before
		// the tests run.
		server.load(new File("target/classes"));
	}

	/** What the server printed for these lines. */
	private String run(String... lines) throws Exception {
		// A test that never called start gets a server with the default configuration.
		if (server == null) {
			start(null);
		}
		// Drops the enable message and the output of earlier calls, so the result holds only what
		// these lines printed.
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString();
	}

	private FileConfiguration players() {
		// The doubly nested path is where the tests expect the plug-in to keep its player file. A
		// missing file loads as empty here, so getBoolean gives false rather than failing.
		return YamlConfiguration.loadConfiguration(new File(folder, "plugins/TurtleZombies/plugins/TurtleZombies/plyrs.yml"));
	}

	private static void assertSaid(String said, String... parts) {
		for (String part : parts) {
			// The whole output is the failure message, so a failing test shows everything the
			// server said.
			assertTrue(said.contains(part), said);
		}
	}

	@Test
	void enableWritesItsFilesAndEveryCommandAnswers() throws Exception {
		start(null);
		// This is read straight from the buffer, before any run, because run would clear the
		// enable message.
		assertSaid(out.toString(), "TurtleZombies V1.0 Enabled");
		FileConfiguration config = YamlConfiguration.loadConfiguration(new File(folder, "plugins/TurtleZombies/config.yml"));
		// With no config.yml, the plug-in is expected to write these defaults: 5 zombies per
		// player and starting status 1.
		assertEquals(5, config.getInt("apocalypseAmount"));
		assertEquals(1, config.getInt("startingStatus"));
		assertTrue(config.contains("zombieHurtInfected") && config.contains("zombieSunburn") && config.getBoolean("naturalZombieInfection"));
		assertTrue(new File(folder, "plugins/TurtleZombies/plugins/TurtleZombies/plyrs.yml").exists());
		// A killAll with no mode is answered with an error and the usage line from plugin.yml.
		assertSaid(run("killAll"), "Error: You only need one parameter", "/killAll z|");
		assertSaid(run("startApocalypse now"), "Error: Too many arguments!", "/startApocalypse");
		String[] all = {"makeAllSurvivors", "makeAllImmune", "makeAllZombies"};
		for (String command : all) {
			assertSaid(run(command + " now"), "Error: Too many arguments!", "/" + command);
		}
		String[] one = {"makeSurvivor", "makeImmune", "makeZombie"};
		for (String command : one) {
			assertSaid(run(command), "Error: You only need one argument!", "/" + command + " PLAYER");
		}
		// Starting status 1 is a survivor.
		assertSaid(run("join Alice"), "[to Alice] Remember, you're a survivor!");
		assertSaid(run("stop"), "TurtleZombies Disabled");
	}

	@Test
	void joinGivesTheStartingStatusAndAReturningPlayerHisSavedOne() throws Exception {
		// Starting status 2 makes a new player a zombie.
		start("startingStatus: 2\n");
		assertSaid(run("join Alice"), "[to Alice] Remember, you're a zombie!");
		assertTrue(players().getBoolean("Alice.isInfected"));
		run("stop");
		// Alice returns as a zombie from her saved entry, whatever the new startingStatus says.
		// Bob is new, so he gets status 3, which is immune.
		start("startingStatus: 3\n");
		String said = run("join Alice", "join Bob", "list", "killAll z");
		assertSaid(said, "[to Alice] Remember, you're a zombie!", "[to Bob] Remember, you're immune!", "[ZOMBIE]Alice", "[IMMUNE]Bob", "Alice died");
		// killAll z must spare the immune player.
		assertFalse(said.contains("Bob died"), said);
		assertTrue(players().getBoolean("Bob.isImmune"));
		// The mode may also be spelled out in full.
		assertSaid(run("killAll immune"), "Bob died");
	}

	@Test
	void killAllHitsOnlyTheChosenGroup() throws Exception {
		// The "Zombie at" check below shows that killAll zombies also removes the zombies that
		// startApocalypse spawned, not only the infected players.
		String said = run("join Alice", "join Bob", "join Carol", "makeZombie Alice", "makeImmune Bob", "startApocalypse", "killAll zombies", "list");
		assertSaid(said, "Alice died");
		assertFalse(said.contains("Zombie at") || said.contains("Bob died") || said.contains("Carol died"), said);
		// A mode given as a single letter picks its group.
		said = run("killAll i");
		assertTrue(said.contains("Bob died") && !said.contains("Alice died") && !said.contains("Carol died"), said);
		// An upper-case letter works as well.
		said = run("killAll S");
		assertTrue(said.contains("Carol died") && !said.contains("Alice died") && !said.contains("Bob died"), said);
	}

	@Test
	void startApocalypseSpawnsTheAmountBesideEachPlayer() throws Exception {
		start("apocalypseAmount: 2\n");
		String said = run("join Alice", "join Bob", "startApocalypse", "list");
		// Two players each get apocalypseAmount 2, so 4 zombies. Both players stand at 0 64 0, so
		// the zombies appear offset to 4 64 4. Splitting on the text and subtracting 1 counts how
		// often it occurs, since a newline always follows the last one.
		assertEquals(4, said.split("Zombie at 4.0 64.0 4.0").length - 1, said);
	}

	/** Alice is offline, Bob and Carol online; checks Bob's tag, that killAll MODE kills him, and his saved flags. */
	private String made(String command, String tag, String killMode, boolean infected, boolean immune) throws Exception {
		// Alice joins and quits, so she is a known player who is offline, and the make-all
		// commands must reach her through the saved file.
		String said = run("join Alice", "quit Alice", "join Bob", "join Carol", command, "list", "killAll " + killMode);
		// The tag in front of "Bob health" checks that his display name was prefixed.
		assertSaid(said, tag + "Bob health", "Bob died");
		assertEquals(infected, players().getBoolean("Bob.isInfected"));
		assertEquals(immune, players().getBoolean("Bob.isImmune"));
		return said;
	}

	private void madeAll(String command, String broadcast, String tag, String killMode, boolean infected, boolean immune) throws Exception {
		// Checks that the offline Alice's saved flags changed along with the online players'
		// flags.
		assertSaid(made(command, tag, killMode, infected, immune), "[to everyone] " + broadcast, tag + "Carol", "Carol died");
		assertEquals(infected, players().getBoolean("Alice.isInfected"));
		assertEquals(immune, players().getBoolean("Alice.isImmune"));
	}

	@Test
	void makeAllSurvivors() throws Exception {
		// Everyone starts as a zombie, so making all survivors does change something.
		start("startingStatus: 2\n");
		madeAll("makeAllSurvivors", "You've all been made survivors!", "[SURVIVOR]", "s", false, false);
	}

	@Test
	void makeAllImmune() throws Exception {
		madeAll("makeAllImmune", "You've all been made immune!", "[IMMUNE]", "i", false, true);
	}

	@Test
	void makeAllZombies() throws Exception {
		madeAll("makeAllZombies", "You've all been made zombies!", "[ZOMBIE]", "z", true, false);
	}

	@Test
	void makeSurvivor() throws Exception {
		start("startingStatus: 2\n");
		String said = made("makeSurvivor Bob", "[SURVIVOR]", "s", false, false);
		// Carol keeps her starting zombie status; only the named player changes.
		assertSaid(said, "[to Bob] You're now a survivor", "[to everyone] Bob is a survivor once more!", "[ZOMBIE]Carol");
		// Alice is offline, so the error goes to the console that sent the command.
		assertSaid(run("makeSurvivor Alice"), "[to console] Error: Alice isn't online!");
	}

	@Test
	void makeImmune() throws Exception {
		String said = made("makeImmune Bob", "[IMMUNE]", "i", false, true);
		assertSaid(said, "[to Bob] You're now immune", "[to everyone] Bob is now immune from infection!", "[SURVIVOR]Carol");
		assertSaid(run("makeImmune Alice"), "[to console] Error: Alice isn't online!");
	}

	@Test
	void makeZombie() throws Exception {
		String said = made("makeZombie Bob", "[ZOMBIE]", "z", true, false);
		assertSaid(said, "[to Bob] You're now a zombie", "[to everyone] Bob is now a zombie!", "[SURVIVOR]Carol");
		assertSaid(run("makeZombie Alice"), "[to console] Error: Alice isn't online!");
	}

	@Test
	void aKillByAnInfectedPlayerOrAZombieInfects() throws Exception {
		// An attack deals 20 damage by default, so Bob's 20 health reaches 0 and he dies. Dying to
		// an infected player makes him infected.
		String said = run("join Alice", "join Bob", "join Carol", "makeZombie Alice", "attack Alice Bob", "list");
		assertSaid(said, "Bob was slain by Alice", "[to Bob] You're now infected!", "[to everyone] Bob is now infected!", "[ZOMBIE]Bob");
		assertTrue(players().getBoolean("Bob.isInfected"));
		// "attack zombie" uses the first zombie that startApocalypse spawned.
		assertSaid(run("startApocalypse", "attack zombie Carol", "list"), "Carol was slain by Zombie", "Carol is now infected!", "[ZOMBIE]Carol");
	}

	@Test
	void deathLeavesImmuneAndInfectedPlayersAsTheyAre() throws Exception {
		// naturalZombieInfection false stops zombies from infecting, and zombieHurtInfected true
		// lets the attacks go through.
		start("zombieHurtInfected: true\nnaturalZombieInfection: false\n");
		String said = run("join Alice", "join Bob", "join Carol", "makeZombie Alice", "makeImmune Bob", "startApocalypse",
				"attack Alice Bob", "attack zombie Alice", "attack zombie Carol", "list");
		assertSaid(said, "Bob was slain by Alice", "Alice was slain by Zombie", "Carol was slain by Zombie", "[IMMUNE]Bob", "[SURVIVOR]Carol");
		// An immune player, a player who is already infected and a victim of zombies with natural
		// infection off all die without being infected.
		assertFalse(said.contains("is now infected"), said);
	}

	@Test
	void zombieHurtInfectedDecidesWhetherTheInfectedAreSpared() throws Exception {
		// Three players with 5 zombies each give 15 zombies. Alice is infected, so by default
		// every zombie's targeting of her is cancelled. Carol is a survivor, so no targeting of
		// her is cancelled.
		String[] lines = {"join Alice", "join Bob", "join Carol", "makeZombie Alice", "makeZombie Bob", "startApocalypse",
				"target Alice", "target Carol", "attack zombie Alice 5", "attack Bob Alice 5", "list"};
		String said = run(lines);
		assertSaid(said, "15 of 15 zombies' targeting cancelled", "0 of 15 zombies' targeting cancelled", "[ZOMBIE]Alice health 20.0");
		// Three pieces means two cancelled attacks: both the zombie's attack and Bob's (an
		// infected player) on the infected Alice, so her health stays 20.
		assertEquals(3, said.split("The attack was cancelled").length, said);
		run("stop");
		start("zombieHurtInfected: true\n");
		said = run(lines);
		// With zombieHurtInfected true, both 5-point hits land: 20 - 5 - 5 = 10.
		assertSaid(said, "[ZOMBIE]Alice health 10.0");
		assertFalse(said.contains("15 of 15") || said.contains("The attack was cancelled"), said);
	}

	@Test
	void zombiesBurnAtSunriseOnlyWithZombieSunburn() throws Exception {
		// By default the plug-in cancels every combustion, so the zombies stay.
		assertSaid(run("join Alice", "startApocalypse", "sunrise", "list"), "0 zombies burned", "Zombie at");
		run("stop");
		start("zombieSunburn: true\n");
		String said = run("join Alice", "startApocalypse", "sunrise", "list");
		// One player times the default amount of 5 gives 5 zombies, and all of them burn.
		assertSaid(said, "5 zombies burned");
		assertFalse(said.contains("Zombie at"), said);
	}

	@Test
	void aPlayerWithoutPermissionIsRefusedAndNothingChanges() throws Exception {
		String said = run("join Alice", "join Bob", "as Bob killAll s", "as Bob startApocalypse", "as Bob makeAllZombies", "as Bob makeZombie Alice",
				"as Bob makeImmune Alice", "as Bob makeSurvivor Alice", "list");
		// Seven pieces means six errors, one for each command Bob typed.
		assertEquals(7, said.split("\\[to Bob\\] Error: ").length, said);
		assertSaid(said, "[SURVIVOR]Alice health 20.0", "[SURVIVOR]Bob health 20.0");
		assertFalse(said.contains("Zombie at") || said.contains("[to everyone]"), said);
		assertFalse(players().getBoolean("Alice.isInfected") || players().getBoolean("Alice.isImmune"));
		// Being op is what gives Bob the permission on this server.
		assertSaid(run("op Bob", "as Bob makeZombie Alice"), "[to everyone] Alice is now a zombie!");
	}

	@Test
	void makingAPlayerImmuneOrAZombieTwiceLeavesOneEntry() throws Exception {
		String said = run("join Bob", "makeImmune Bob", "makeImmune Bob", "makeSurvivor Bob", "killAll immune",
				"makeZombie Bob", "makeZombie Bob", "makeSurvivor Bob", "killAll zombies");
		// If either status had been recorded twice, one makeSurvivor would leave an entry behind,
		// and the killAll after it would kill Bob.
		assertFalse(said.contains("Bob died"), said);
	}

	@Test
	void anUnknownStartingStatusMakesASurvivor() throws Exception {
		start("startingStatus: 7\n");
		// An unknown starting status falls back to a survivor, and the player still gets a saved
		// entry.
		assertSaid(run("join Alice", "list"), "[to Alice] Remember, you're a survivor!", "[SURVIVOR]Alice");
		assertTrue(players().contains("Alice"));
	}
}
