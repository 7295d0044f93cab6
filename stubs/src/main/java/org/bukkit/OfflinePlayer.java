// Paper stand-in: a player known to the server, online or not; the name is null for one never seen.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
