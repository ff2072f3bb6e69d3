// Stand-in for the event of a mob choosing a target.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityTargetLivingEntityEvent extends Event {
	private final Entity target;

	public EntityTargetLivingEntityEvent(Entity entity, Entity target) {
		super(entity);
		this.target = target;
	}

	public Entity getTarget() {
		return target;
	}
}
