/*
 * Runs a zombie-infection game as a Bukkit plugin: on enable it registers the shared listener,
 * prepares config.yml and a separate players file, and binds eight commands to anonymous
 * executors. Each player has one of three statuses, held in two places that the commands update
 * together: the listener's infectedPlayers and immunePlayers collections for online players, and
 * the boolean keys "<name>.isInfected" and "<name>.isImmune" in the players file. A survivor is a
 * player found in neither collection, with both keys false. Every command that changes a status
 * writes the keys and then calls savePlayers and reloadPlayers, so the disk file and the cached
 * copy match after each change.
 */
package quavavia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	/**
	 * Startup and shutdown messages go to the shared server logger named "Minecraft", while
	 * savePlayers reports failures through the plugin's own logger from getLogger.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Built once with a reference back to this plugin; its infectedPlayers and immunePlayers
	 * collections are the live status state that every command below reads or changes.
	 */
	public final AllTheNeededListeners atnl = new AllTheNeededListeners(this);
	
	
	@Override
	public void onEnable(){
		PluginDescriptionFile pd = this.getDescription();
		this.logger.info(pd.getName() + " V" + pd.getVersion() + " Enabled");
		PluginManager plm = this.getServer().getPluginManager();
		
		plm.registerEvents(this.atnl, this);	
		
		// getConfig loads config.yml with the bundled copy as defaults, and saveDefaultConfig
		// writes the bundled file only when none exists; later reads of apocalypseAmount and
		// startingStatus go through this cached configuration.
		this.getConfig();
		this.saveDefaultConfig();
		// The first getPlayers call sets playersFile and creates the cached players configuration;
		// savePlayers writes nothing until that has happened.
		this.getPlayers();
		saveDefaultPlayers();
		
		// killAll takes exactly one group name, in short or long form, and walks every entity in
		// every loaded world: "z" removes zombie mobs and damages infected players, "i" damages
		// immune players, "s" damages players in neither collection. An argument that matches none
		// of the six words gets no error message and falls through to return false.
		this.getCommand("killAll").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("turtlezombies.killAll")){
					if(args.length == 1){
						if(args[0].equalsIgnoreCase("z") || args[0].equalsIgnoreCase("zombies")){
							List<World> worlds = sender.getServer().getWorlds();
							for(int i = 0 ; i < worlds.size() ; i++){
								List<Entity> entities = worlds.get(i).getEntities();
								for(int j  = 0 ; j < entities.size() ; j++){
									if(entities.get(j).getType().equals(EntityType.ZOMBIE)){
										entities.get(j).remove();
									} else if(entities.get(j).getType().equals(EntityType.PLAYER)){
										Player playa = (Player)entities.get(j);
										if(atnl.infectedPlayers.contains(playa)){
											// Damage of 20 equals a player's default maximum
											// health of 20 points, so it kills a player at default
											// full health unless something reduces the damage.
											playa.damage(20);
										}
									}
								}
							}
							return true;
						} else if(args[0].equalsIgnoreCase("i") || args[0].equalsIgnoreCase("immune")){
							List<World> worlds = sender.getServer().getWorlds();
							for(int i = 0 ; i < worlds.size() ; i++){
								List<Entity> entities = worlds.get(i).getEntities();
								for(int j  = 0 ; j < entities.size() ; j++){
									if(entities.get(j).getType().equals(EntityType.PLAYER)){
										Player playa = (Player)entities.get(j);
										if(atnl.immunePlayers.contains(playa)){
											playa.damage(20);
										}
									}
								}
							}
							return true;
						} else if(args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("survivors")){
							List<World> worlds = sender.getServer().getWorlds();
							for(int i = 0 ; i < worlds.size() ; i++){
								List<Entity> entities = worlds.get(i).getEntities();
								for(int j  = 0 ; j < entities.size() ; j++){
									if(entities.get(j).getType().equals(EntityType.PLAYER)){
										Player playa = (Player)entities.get(j);
										// Survivors are not stored in a collection; they are
										// whoever is absent from both, so this test goes by the
										// collections alone and not by the players file.
										if(!atnl.immunePlayers.contains(playa) && !atnl.infectedPlayers.contains(playa)){
											playa.damage(20);
										}
									}
								}
							}
							return true;
						}
					} else{
						sendErrorMessage(sender, "You only need one parameter: z, zombies, i, immune, s, or survivors!!");
					}
				} else{
					sendErrorMessage(sender, "You don't have permission to use that command!");
				}
				// Returning false makes Bukkit also send the sender the command's usage text from
				// plugin.yml; a run that succeeded returned true above.
				return false;
			}
			
		});
		
		
		
		// startApocalypse takes no arguments and spawns zombies near every online player.
		this.getCommand("startApocalypse").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("turtlezombies.startApocalypse")){
					if(args.length == 0){
						Player[] onlinePlayers = sender.getServer().getOnlinePlayers();
						for(int p = 0 ; p < onlinePlayers.length ; p++){
							Location loc = onlinePlayers[p].getLocation();
							World world = onlinePlayers[p].getWorld();
							// getApocalypseAmount is re-read on each iteration, and the count
							// applies per player: with apocalypseAmount 5 and 3 players online, 15
							// zombies spawn, while a value of 0 or less spawns none.
							for(int i = 0 ; i < getApocalypseAmount() ; i++){
								// All zombies for one player share a single point 4 blocks along
								// +X and +Z from where that player stands, at the same height; a
								// player at (100, 64, -20) gets them at (104, 64, -16).
								world.spawnEntity(new Location(world, loc.getX()+4, loc.getY(), loc.getZ()+4), EntityType.ZOMBIE);
							}
						}
						return true;
					} else{
						sendErrorMessage(sender, "Too many arguments!");
					}
				} else{
					sendErrorMessage(sender, "Lack of permissions!");
				}
				return false;
			}
			
		});
		
		// The three makeAll commands share one shape and differ only in the two flag values, which
		// collection gains the player, and the display-name tag; online players get file keys,
		// collections and a coloured tag updated, offline players only their file keys.
		this.getCommand("makeAllSurvivors").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("turtlezombies.changeAll")){
					if(args.length == 0){
						Player[] onlinePlayers = sender.getServer().getOnlinePlayers();
						OfflinePlayer[] offlinePlayers = sender.getServer().getOfflinePlayers();
						for(int i = 0 ; i < onlinePlayers.length ; i++){
							// Keys are YAML paths, so the dot makes each player name a section
							// holding two booleans; for a player named abc this writes isInfected:
							// false and isImmune: false under abc.
							getPlayers().set(onlinePlayers[i].getName() + ".isInfected", false);
							getPlayers().set(onlinePlayers[i].getName() + ".isImmune", false);
							if(atnl.immunePlayers.contains(onlinePlayers[i])){
								atnl.immunePlayers.remove(onlinePlayers[i]);
							}
							if(atnl.infectedPlayers.contains(onlinePlayers[i])){
								atnl.infectedPlayers.remove(onlinePlayers[i]);
							}
							// Saving and reloading inside the loop rewrites the whole file once
							// per player, so each change is on disk before the next player is
							// handled; reloadPlayers then replaces the cached configuration with a
							// fresh read of that file.
							savePlayers();
							reloadPlayers();
							onlinePlayers[i].setDisplayName(ChatColor.DARK_AQUA + "[SURVIVOR]" + ChatColor.GOLD + onlinePlayers[i].getName());
						}
						// Only file keys are written here; the collections and display names were
						// changed just for the online players above.
						for(int j = 0 ; j < offlinePlayers.length ; j++){
							getPlayers().set(offlinePlayers[j].getName() + ".isInfected", false);
							getPlayers().set(offlinePlayers[j].getName() + ".isImmune", false);
							savePlayers();
							reloadPlayers();
						}
						sender.getServer().broadcastMessage(ChatColor.DARK_AQUA + "You've all been made survivors! Have fun!");
						return true;
					} else{
						sendErrorMessage(sender, "Too many arguments!");
					}
				} else{
					sendErrorMessage(sender, "You don't have permission to do that!");
				}
				return false;
			}
			
		});
		
		// Same as makeAllSurvivors, except that isImmune becomes true, each online player is added
		// to immunePlayers at most once and taken out of infectedPlayers, and the tag is a green
		// [IMMUNE].
		this.getCommand("makeAllImmune").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("turtlezombies.changeAll")){
					if(args.length == 0){
						Player[] onlinePlayers = sender.getServer().getOnlinePlayers();
						OfflinePlayer[] offlinePlayers = sender.getServer().getOfflinePlayers();
						for(int i = 0 ; i < onlinePlayers.length ; i++){
							getPlayers().set(onlinePlayers[i].getName() + ".isInfected", false);
							getPlayers().set(onlinePlayers[i].getName() + ".isImmune", true);
							if(!atnl.immunePlayers.contains(onlinePlayers[i])){
								atnl.immunePlayers.add(onlinePlayers[i]);
							}
							if(atnl.infectedPlayers.contains(onlinePlayers[i])){
								atnl.infectedPlayers.remove(onlinePlayers[i]);
							}
							savePlayers();
							reloadPlayers();
							onlinePlayers[i].setDisplayName(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + onlinePlayers[i].getName());
						}
						for(int j = 0 ; j < offlinePlayers.length ; j++){
							getPlayers().set(offlinePlayers[j].getName() + ".isInfected", false);
							getPlayers().set(offlinePlayers[j].getName() + ".isImmune", true);
							savePlayers();
							reloadPlayers();
						}
						sender.getServer().broadcastMessage(ChatColor.GREEN + "You've all been made immune! Have fun!");
						return true;
					} else{
						sendErrorMessage(sender, "Too many arguments!");
					}
				} else{
					sendErrorMessage(sender, "You don't have permission to do that!");
				}
				return false;
			}
			
		});
		
		// Mirror of makeAllImmune with the roles swapped: isInfected becomes true, players are
		// added to infectedPlayers and removed from immunePlayers, and the tag is a red [ZOMBIE].
		this.getCommand("makeAllZombies").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("turtlezombies.changeAll")){
					if(args.length == 0){
						Player[] onlinePlayers = sender.getServer().getOnlinePlayers();
						OfflinePlayer[] offlinePlayers = sender.getServer().getOfflinePlayers();
						for(int i = 0 ; i < onlinePlayers.length ; i++){
							getPlayers().set(onlinePlayers[i].getName() + ".isInfected", true);
							getPlayers().set(onlinePlayers[i].getName() + ".isImmune", false);
							if(atnl.immunePlayers.contains(onlinePlayers[i])){
								atnl.immunePlayers.remove(onlinePlayers[i]);
							}
							if(!atnl.infectedPlayers.contains(onlinePlayers[i])){
								atnl.infectedPlayers.add(onlinePlayers[i]);
							}
							savePlayers();
							reloadPlayers();
							onlinePlayers[i].setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + onlinePlayers[i].getName());
						}
						for(int j = 0 ; j < offlinePlayers.length ; j++){
							getPlayers().set(offlinePlayers[j].getName() + ".isInfected", true);
							getPlayers().set(offlinePlayers[j].getName() + ".isImmune", false);
							savePlayers();
							reloadPlayers();
						}
						sender.getServer().broadcastMessage(ChatColor.RED + "You've all been made zombies! Have fun!");
						return true;
					} else{
						sendErrorMessage(sender, "Too many arguments!");
					}
				} else{
					sendErrorMessage(sender, "You don't have permission to do that!");
				}
				return false;
			}
			
		});
		
		// The three single-player commands take one name, resolve it with getPlayer, and apply one
		// status to that online player in both the collections and the file.
		this.getCommand("makeSurvivor").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("turtlezombies.makeSurvivor")){
					if(args.length == 1){
						// A name with no online match returns false after the error, so the sender
						// sees both this message and the usage text.
						if(sender.getServer().getPlayer(args[0]) == null){
							sendErrorMessage(sender, args[0] + " isn't online!");
							return false;
						}
						if(atnl.immunePlayers.contains(sender.getServer().getPlayer(args[0]))){
							atnl.immunePlayers.remove(sender.getServer().getPlayer(args[0]));
						}
						if(atnl.infectedPlayers.contains(sender.getServer().getPlayer(args[0]))){
							atnl.infectedPlayers.remove(sender.getServer().getPlayer(args[0]));
						}
						// The key is built from the found player's getName, not from args[0], so
						// the stored section uses the name the server reports for that player.
						getPlayers().set(sender.getServer().getPlayer(args[0]).getName() + ".isImmune", false);
						getPlayers().set(sender.getServer().getPlayer(args[0]).getName() + ".isInfected", false);
						sender.getServer().getPlayer(args[0]).sendMessage(ChatColor.GREEN + "You're now a survivor and any immunity you may have had is gone!");
						sender.getServer().getPlayer(args[0]).setDisplayName(ChatColor.DARK_AQUA + "[SURVIVOR]" + ChatColor.GOLD + sender.getServer().getPlayer(args[0]).getName());
						sender.getServer().broadcastMessage(ChatColor.DARK_AQUA + sender.getServer().getPlayer(args[0]).getName() + " is a survivor once more!");
						savePlayers();
						reloadPlayers();
						return true;
					} else{
						sendErrorMessage(sender, "You only need one argument!");
					}
				} else{
					sendErrorMessage(sender, "You don't have the proper permissions to do that!");
				}			
				return false;
			}
			
		});
		
		// Removes the player from infectedPlayers, adds them to immunePlayers only when absent so
		// the collection holds them once, and sets isImmune true and isInfected false.
		this.getCommand("makeImmune").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				// The permission nodes for makeImmune and makeZombie use the prefix "quavavia"
				// without the final "s", unlike the other commands.
				if(sender.hasPermission("quavavia.giveImmunity")){
					if(args.length == 1){
						if(sender.getServer().getPlayer(args[0]) == null){
							sendErrorMessage(sender, args[0] + " isn't online!");
							return false;
						}
						if(atnl.infectedPlayers.contains(sender.getServer().getPlayer(args[0]))){
							atnl.infectedPlayers.remove(sender.getServer().getPlayer(args[0]));
						}
						if(!atnl.immunePlayers.contains(sender.getServer().getPlayer(args[0]))){
							atnl.immunePlayers.add(sender.getServer().getPlayer(args[0]));
						}
						getPlayers().set(sender.getServer().getPlayer(args[0]).getName() + ".isImmune", true);
						getPlayers().set(sender.getServer().getPlayer(args[0]).getName() + ".isInfected", false);
						sender.getServer().getPlayer(args[0]).sendMessage(ChatColor.GREEN + "You're now immune to infection!");
						sender.getServer().getPlayer(args[0]).setDisplayName(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + sender.getServer().getPlayer(args[0]).getName());
						sender.getServer().broadcastMessage(ChatColor.GREEN + sender.getServer().getPlayer(args[0]).getName() + " is now immune from infection!");
						savePlayers();
						reloadPlayers();
						return true;
					} else{
						sendErrorMessage(sender, "You only need one argument!");
					}
				} else{
					sendErrorMessage(sender, "You don't have the proper permissions to do that!");
				}
				return false;
			}
			
		});
		
		// Turns one online player into a zombie, the reverse of makeImmune for both collections
		// and both keys.
		this.getCommand("makeZombie").setExecutor(new CommandExecutor(){

			@Override
			public boolean onCommand(CommandSender sender, Command command,
					String label, String[] args) {
				if(sender.hasPermission("quavavia.makeZombie")){
					if(args.length == 1){
						if(sender.getServer().getPlayer(args[0]) == null){
							sendErrorMessage(sender, args[0] + " isn't online!");
							return false;
						}
						if(atnl.immunePlayers.contains(sender.getServer().getPlayer(args[0]))){
							atnl.immunePlayers.remove(sender.getServer().getPlayer(args[0]));
						}
						if(!atnl.infectedPlayers.contains(sender.getServer().getPlayer(args[0]))){
							atnl.infectedPlayers.add(sender.getServer().getPlayer(args[0]));
						}
						getPlayers().set(sender.getServer().getPlayer(args[0]).getName() + ".isImmune", false);
						getPlayers().set(sender.getServer().getPlayer(args[0]).getName() + ".isInfected", true);
						sender.getServer().getPlayer(args[0]).sendMessage(ChatColor.GREEN + "You're now a zombie and any immunity you may have had has been removed!");
						sender.getServer().getPlayer(args[0]).setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + sender.getServer().getPlayer(args[0]).getName());
						savePlayers();
						reloadPlayers();
						sender.getServer().broadcastMessage(ChatColor.RED + sender.getServer().getPlayer(args[0]).getName() + " is now a zombie! Watch your back!");
						return true;
					} else{
						sendErrorMessage(sender, "You only need one argument!");
					}
				} else{
					sendErrorMessage(sender, "You don't have the proper permissions to do that!");
				}
				return false;
			}
			
		});
		
	}
	
	/**
	 * Reads apocalypseAmount on each call; getInt gives 0 when the path is missing from both the
	 * file and its defaults.
	 */
	public int getApocalypseAmount(){
		return this.getConfig().getInt("apocalypseAmount");
	}
	
	public int getStartingStatus(){
		return this.getConfig().getInt("startingStatus");
	}
	
	/**
	 * Maps startingStatus to a status word: 1 gives "SURVIVOR", 2 "ZOMBIE", 3 "IMMUNE", and any
	 * other value, including 0 from a missing key, gives null; getStartingStatus is called once
	 * per test, up to three times.
	 */
	public String getStartingStatusString(){
		return (getStartingStatus() == 1) ? "SURVIVOR" : (getStartingStatus() == 2) ? "ZOMBIE" : (getStartingStatus() == 3) ? "IMMUNE" : null;
	}
	
	/**
	 * Every command error goes through here, shown with a dark red "Error: " prefix and the reason
	 * in dark aqua.
	 */
	public void sendErrorMessage(CommandSender sender, String reason){
		sender.sendMessage(ChatColor.DARK_RED + "Error: " + ChatColor.DARK_AQUA + reason);
	}
	
	@Override
	public void onDisable(){
		PluginDescriptionFile pd = this.getDescription();
		this.logger.info(pd.getName() + " Disabled");
	}
	
	/**
	 * The players file and its cached configuration stay null until reloadPlayers or
	 * saveDefaultPlayers first sets them; savePlayers relies on that to skip saving before
	 * anything was loaded.
	 */
	private FileConfiguration playersConfig = null;
	private File playersFile = null;
	/**
	 * Read when the plugin object is constructed, and used as the parent of the players file path.
	 */
	public File dataFolder = this.getDataFolder();
	/**
	 * Re-reads the players file from disk into a new configuration that replaces the cached one,
	 * so values set but not yet saved are discarded.
	 */
	public void reloadPlayers(){
		if(playersFile == null){
			// The relative path is resolved under the data folder, so the file sits in a
			// plugins/TurtleZombies folder nested inside it; saveDefaultPlayers uses this same
			// relative path for the file and the bundled resource, so the copied file is the one
			// read here.
			playersFile = new File(dataFolder, "plugins/TurtleZombies/plyrs.yml");
		}
		playersConfig = YamlConfiguration.loadConfiguration(playersFile);
		// When the jar bundles a players file at that path, its values become defaults, so a key
		// missing from the disk file falls back to the bundled value.
		InputStream is = this.getResource("plugins/TurtleZombies/plyrs.yml");
		if(is != null){
			YamlConfiguration yc = YamlConfiguration.loadConfiguration(is);
			playersConfig.setDefaults(yc);
		}
	}
	
	/**
	 * Loads lazily on first use and otherwise returns the cached configuration, so callers share
	 * one object until the next reloadPlayers replaces it.
	 */
	public FileConfiguration getPlayers(){
		if(playersConfig == null){
			reloadPlayers();
		}
		return playersConfig;
	}
	
	/**
	 * Writes the cached configuration to playersFile, or returns without writing when nothing has
	 * been loaded yet.
	 */
	public void savePlayers(){
		if(playersConfig == null || playersFile == null){
			return;
		} else{
			try{
				getPlayers().save(playersFile);
			} catch(IOException e){
				// A failed write is only logged, not rethrown, so callers carry on and the unsaved
				// values stay in memory until the next reloadPlayers discards them.
				this.getLogger().log(Level.SEVERE, "Could not save plyrs.yml!");
			}
		}
	}
	
	/**
	 * Makes sure the players file exists on disk by copying it from the jar when it is absent.
	 */
	public void saveDefaultPlayers(){
		if(playersFile == null){
			playersFile = new File(dataFolder, "plugins/TurtleZombies/plyrs.yml");
		}
		if(!playersFile.exists()){
			// saveResource copies the bundled players file to that same path in the data folder;
			// false means an existing file there is not overwritten.
			this.saveResource("plugins/TurtleZombies/plyrs.yml", false);
		}
	}
}
