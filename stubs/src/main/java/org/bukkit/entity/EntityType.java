// Stand-in for the kinds of entity: the two that the plug-in and the stand-in server use.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ZOMBIE
}
