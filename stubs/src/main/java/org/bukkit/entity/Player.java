// Stand-in for a player of the Minecraft server: health 20, and at 0 a death, announced through PlayerDeathEvent, then a respawn.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Player extends Entity implements CommandSender, OfflinePlayer {
	private final Server server;
	private final String name;
	private String displayName;
	private double health = 20;
	private Player killer;

	public Player(Server server, String name, Location location) {
		super(EntityType.PLAYER, location);
		this.server = server;
		this.name = name;
		this.displayName = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public double getHealth() {
		return health;
	}

	/** The player who struck the blow that is killing this one, while the death is announced. */
	public Player getKiller() {
		return killer;
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public void sendMessage(String message) {
		server.deliver(name, message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// The permission name is ignored, and only being op counts; the real server checks the
		// named permission and its defaults.
		return server.isOp(name);
	}

	public void damage(double amount) {
		damage(amount, null);
	}

	/**
	 * Unlike the real server, the player never stays dead: health returns to 20 right after the
	 * death message, and getKiller is set only during the event.
	 */
	public void damage(double amount, Entity source) {
		health -= amount;
		if (health > 0) {
			return;
		}
		String message = name + " died";
		if (source != null) {
			killer = source instanceof Player ? (Player) source : null;
			message = name + " was slain by " + (killer != null ? killer.getName() : "Zombie");
		}
		PlayerDeathEvent event = new PlayerDeathEvent(this, message);
		server.getPluginManager().callEvent(event);
		server.broadcastMessage(event.getDeathMessage());
		killer = null;
		health = 20;
	}
}
