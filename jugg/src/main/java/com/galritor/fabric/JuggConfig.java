/*
 * Holds the settings and the alive and dead juggernaut UUIDs that Gson writes to and reads from
 * jugg.json.
 */
package com.galritor.fabric;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class JuggConfig {
    int pingIntervalMinutes = 5;
    boolean broadcastToAll = true;
    boolean glowEnabled = true;
    boolean destroyArmorOnDeath = true;
    boolean announceDeathChat = true;
    Set<UUID> aliveJuggernauts = new HashSet<>();
    Set<UUID> deadJuggernauts = new HashSet<>();

    /**
     * Clamps the interval to at least 1 and copies both sets into new HashSets, so later changes
     * to other do not reach this object.
     */
    void copyFrom(JuggConfig other) {
        pingIntervalMinutes = Math.max(1, other.pingIntervalMinutes);
        broadcastToAll = other.broadcastToAll;
        glowEnabled = other.glowEnabled;
        destroyArmorOnDeath = other.destroyArmorOnDeath;
        announceDeathChat = other.announceDeathChat;
        aliveJuggernauts = new HashSet<>(other.aliveJuggernauts);
        deadJuggernauts = new HashSet<>(other.deadJuggernauts);
    }
}
