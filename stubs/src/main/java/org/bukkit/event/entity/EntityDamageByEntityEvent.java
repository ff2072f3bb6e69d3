// Stand-in for the event of one entity striking another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {
	private final Entity damager;

	public EntityDamageByEntityEvent(Entity damager, Entity victim) {
		super(victim);
		this.damager = damager;
	}

	public Entity getDamager() {
		return damager;
	}
}
