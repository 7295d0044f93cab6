// Minecraft stand-in: a player's connection; titles sent on it are shown to that player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Packets other than title and subtitle are dropped here.
     */
    public void send(Record packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) player.show("title: " + title.text());
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) player.show("subtitle: " + subtitle.text());
    }
}
