// Stand-in for a Bukkit event: the entity it is about, and whether a handler cancelled it, so that the server does not carry it out.
package org.bukkit.event;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class Event {
	private final Entity entity;
	private boolean cancelled;

	public Event(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	public EntityType getEntityType() {
		return entity.getType();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
