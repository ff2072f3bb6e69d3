// Stand-in for a world of the Minecraft server: the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {
	public final List<Entity> entities = new ArrayList<Entity>();

	/** A copy, so that a caller may remove entities while it walks the list. */
	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		Entity entity = new Entity(type, location);
		entities.add(entity);
		return entity;
	}
}
