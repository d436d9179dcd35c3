// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's link to a client.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    /** Stand-in form: no network connection behind it, only the player it serves. */
    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
