// Stand-in for an entity of the Minecraft server: a zombie, or the base of a player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private final EntityType type;
	private final Location location;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public EntityType getType() {
		return type;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void remove() {
		getWorld().entities.remove(this);
	}

	/** Nothing in the stand-in draws names. */
	public void setCustomNameVisible(boolean visible) {
	}
}
