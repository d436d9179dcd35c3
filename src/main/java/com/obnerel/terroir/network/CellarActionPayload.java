/*
 * Carries a player's cellar command from client to server and applies it there. The codec writes
 * the position, then the action code and its value as var-ints, and reads them back in the same
 * order. handle drops the packet unless it came from a server player, the position is loaded and
 * the player stands within eight blocks of the block's centre. Then a vessel block entity at that
 * spot acts on the command and publishes its report again.
 */
package com.obnerel.terroir.network;

import com.obnerel.terroir.block.cellar.VesselBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A player's action on a cellar vessel, carried out on the server if the vessel is loaded
 * and within reach.
 */
public record CellarActionPayload(BlockPos pos, int action, int value) implements CustomPacketPayload {

    /**
     * Codes for the action field; the vessel's act method gives each code, and the value sent with
     * it, its meaning.
     */
    public static final int DESTEM = 1;
    public static final int PRESSURE = 2;
    public static final int TURN = 3;
    public static final int START = 4;
    public static final int STOP = 5;
    public static final int MALO = 6;
    public static final int TARGET = 7;
    public static final int TAKE = 8;
    public static final int HARVEST = 9;
    public static final int FINISH = 10;

    public static final Type<CellarActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("terroir", "cellar_action"));

    public static final StreamCodec<FriendlyByteBuf, CellarActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.pos);
                        buf.writeVarInt(p.action);
                        buf.writeVarInt(p.value);
                    },
                    buf -> new CellarActionPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<CellarActionPayload> type() {
        return TYPE;
    }

    public static void handle(CellarActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = payload.pos();
        // 64 is a squared distance, so the limit is 8 blocks from the centre; a player 9 blocks
        // away measures 81 and is ignored.
        if (!player.level().isLoaded(pos) || player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) {
            return;
        }
        if (player.level().getBlockEntity(pos) instanceof VesselBlockEntity vessel) {
            vessel.act(player, payload.action(), payload.value());
            // Re-publish, so its screen reads what it just did without reopening.
            vessel.show(player);
        }
    }
}
