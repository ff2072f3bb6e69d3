// Stand-in for a class whose @EventHandler methods take the server's events.
package org.bukkit.event;

public interface Listener {
}
