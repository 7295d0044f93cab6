// Paper stand-in: something that happened, handed to @EventHandler methods.
package org.bukkit.event;

public abstract class Event {}
