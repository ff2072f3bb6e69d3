// Stand-in for the event of an entity catching fire, as zombies do at sunrise.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityCombustEvent extends Event {
	public EntityCombustEvent(Entity entity) {
		super(entity);
	}
}
