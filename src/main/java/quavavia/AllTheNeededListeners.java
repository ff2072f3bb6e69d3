/*
 * Runs a zombie-infection game as a Bukkit listener, keeping infected and immune players in two
 * in-memory lists that every handler reads. Joining loads each player's stored status from the
 * players data into those lists, creating a record from the starting status on first join. Deaths
 * caused by an infected killer, or optionally by zombies, add the victim to the infected list and
 * write the change back. Config flags decide whether zombies and infected players may hurt
 * infected players and whether zombies burn.
 */
package quavavia;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class AllTheNeededListeners implements Listener  {
	private Main main;
	
	public AllTheNeededListeners(Main main){
		this.main =main;
	}
	
	/**
	 * Filled on join and on infecting deaths; handlers test membership, so a player only counts as
	 * infected here once one of those paths has added them.
	 */
	ArrayList<Player> infectedPlayers = new ArrayList<Player>();
	/**
	 * Filled only on join, from the stored isImmune flag.
	 */
	ArrayList<Player> immunePlayers = new ArrayList<Player>();
	
	@EventHandler
	public void onEntityTargetLivingEntity(EntityTargetLivingEntityEvent e){
		// The config is read on each event, so the flag's current loaded value always applies.
		if(main.getConfig().getBoolean("zombieHurtInfected") == false){
			//the target is null when the mob drops its target
			if(e.getTarget() != null && e.getTarget().getType().equals(EntityType.PLAYER)){
				Player playa = (Player)e.getTarget();
				// getEntityType here is the targeting mob, so only zombies stop targeting infected
				// players; other mobs still do.
				if(e.getEntityType().equals(EntityType.ZOMBIE)){
					if(infectedPlayers.contains(playa)){
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onEntityCombust(EntityCombustEvent e){
		if(main.getConfig().getBoolean("zombieSunburn") == false){
			if(e.getEntityType().equals(EntityType.ZOMBIE)){
				// Cancels every combustion of a zombie, whatever the cause.
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e){
		if(main.getConfig().getBoolean("zombieHurtInfected") == false){
			if(e.getEntityType().equals(EntityType.PLAYER)){
				Player playa = (Player)e.getEntity();
				// Only infected-on-infected hits are cancelled; survivors and infected players can
				// still hurt each other.
				if(e.getDamager().getType().equals(EntityType.PLAYER)){
					Player damager = (Player)e.getDamager();
					if(infectedPlayers.contains(playa) && infectedPlayers.contains(damager)){
						e.setCancelled(true);
					}
				}else if(e.getDamager().getType().equals(EntityType.ZOMBIE)){
					if(infectedPlayers.contains(playa)){
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e){
		if(e.getEntityType().equals(EntityType.PLAYER)){
			Player playa = (Player)e.getEntity();
			// A null killer means no player got the kill, which leads to the natural-infection
			// branch.
			if(playa.getKiller() != null){
				Player killer = playa.getKiller();
				if(infectedPlayers.contains(killer)){
					// Immunity is checked first, so it wins even for a player also listed as
					// infected.
					if(immunePlayers.contains(playa)){
						//immune players can't be infected
					}else if(infectedPlayers.contains(playa)){
						//in this case, do nothing
					}else{
						infectedPlayers.add(playa);
						playa.sendMessage(ChatColor.RED + "You're now infected! Kill all survivors!");
						playa.getServer().broadcastMessage(ChatColor.GOLD + playa.getName() + " is now infected! Look out!!");
						playa.setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + playa.getName());
						main.getPlayers().set(playa.getName() + ".isInfected", true);
						// Saved before reloading so the new isInfected value is written before the
						// data is re-read.
						main.savePlayers();
						main.reloadPlayers();
					}
				}
			}else{
				if(main.getConfig().getBoolean("naturalZombieInfection") == true){
					// Case-insensitive substring match: "Steve was slain by Zombie" matches.
					if(e.getDeathMessage().toLowerCase().contains("zombie")){
						if(immunePlayers.contains(playa)){
							//immune players can't be infected
						}else if(infectedPlayers.contains(playa)){
							//in this case, do nothing
						}else{
							infectedPlayers.add(playa);
							playa.sendMessage(ChatColor.RED + "You're now infected! Kill all survivors!");
							playa.getServer().broadcastMessage(ChatColor.GOLD + playa.getName() + " is now infected! Look out!!");
							playa.setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + playa.getName());
							main.getPlayers().set(playa.getName() + ".isInfected", true);
							main.savePlayers();
							main.reloadPlayers();
						}
					}
				}
			}
		}
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		Player playa = e.getPlayer();
		String defaultStatus = main.getStartingStatusString();
		// Records are keyed by player name, so a renamed player gets a new record.
		if(main.getPlayers().contains(playa.getName())){
			//do nothing because the player is already there
		}else{
			//add the player
			main.getPlayers().createSection(playa.getName());
			main.getPlayers().createSection(playa.getName() + ".isInfected");
			main.getPlayers().createSection(playa.getName() + ".isImmune");
			// An unmatched starting status leaves both flags unset; getBoolean then yields false
			// for each, so the player is treated as a survivor.
			if("SURVIVOR".equals(defaultStatus)){
				main.getPlayers().set(playa.getName() + ".isInfected", false);
				main.getPlayers().set(playa.getName() + ".isImmune", false);
			}else if("ZOMBIE".equals(defaultStatus)){
				main.getPlayers().set(playa.getName() + ".isInfected", true);
				main.getPlayers().set(playa.getName() + ".isImmune", false);
			}else if("IMMUNE".equals(defaultStatus)){
				main.getPlayers().set(playa.getName() + ".isInfected", false);
				main.getPlayers().set(playa.getName() + ".isImmune", true);
			}
			main.savePlayers();
			main.reloadPlayers();
		}
		boolean isInfected = main.getPlayers().getBoolean(playa.getName() + ".isInfected");
		boolean isImmune = main.getPlayers().getBoolean(playa.getName() + ".isImmune");
		if(isInfected){
			// A player both infected and immune gets only the immune handling below.
			if(isImmune){
				//do nothing
			}else{
				infectedPlayers.add(playa);
				playa.setDisplayName(ChatColor.RED + "[ZOMBIE]" + ChatColor.GOLD + playa.getName());
				playa.sendMessage(ChatColor.RED + "Remember, you're a zombie! Infect all survivors!");
				playa.setCustomNameVisible(true);
			}
		}
		if(isImmune){
			immunePlayers.add(playa);
			playa.setDisplayName(ChatColor.GREEN + "[IMMUNE]" + ChatColor.GOLD + playa.getName());
			playa.sendMessage(ChatColor.GREEN + "Remember, you're immune! You can't be infected!");
			playa.setCustomNameVisible(true);
		}
		// A survivor is added to neither list.
		if(isInfected == false && isImmune == false){
			playa.setDisplayName(ChatColor.DARK_AQUA + "[SURVIVOR]" + ChatColor.GOLD + playa.getName());
			playa.sendMessage(ChatColor.DARK_AQUA + "Remember, you're a survivor! Watch out for zombies!");
			playa.setCustomNameVisible(true);
		}
	}
}
