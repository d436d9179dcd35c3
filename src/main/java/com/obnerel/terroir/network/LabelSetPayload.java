/*
 * Receives a player's estate and site text for a labeller and stores it on the server. handle
 * accepts the packet only from a server player, at a loaded position within eight blocks of the
 * block's centre. It then acts only if the block entity there is a label source, which gets both
 * strings, and the player sees a confirmation.
 */
package com.obnerel.terroir.network;

import com.obnerel.terroir.block.cellar.LabelSource;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The estate and site a player entered at a labeller, sent back to be stored in it. */
public record LabelSetPayload(BlockPos pos, String estate, String site) implements CustomPacketPayload {

    public static final Type<LabelSetPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("terroir", "label_set"));

    /**
     * This is the same 96-character cap as the opening packet, so text the screen was filled in
     * with can be sent back unchanged.
     */
    private static final int MAX = 96;

    public static final StreamCodec<FriendlyByteBuf, LabelSetPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.pos);
                        buf.writeUtf(p.estate, MAX);
                        buf.writeUtf(p.site, MAX);
                    },
                    buf -> new LabelSetPayload(buf.readBlockPos(), buf.readUtf(MAX), buf.readUtf(MAX)));

    @Override
    public Type<LabelSetPayload> type() {
        return TYPE;
    }

    public static void handle(LabelSetPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = payload.pos();
        if (!player.level().isLoaded(pos) || player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) {
            return;
        }
        if (player.level().getBlockEntity(pos) instanceof LabelSource source) {
            source.set(payload.estate(), payload.site());
            // The true flag shows the message above the hotbar rather than in chat.
            player.displayClientMessage(Component.translatable("terroir.msg.label.saved"), true);
        }
    }
}
