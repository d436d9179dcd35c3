/*
 * Tells the client to open the labeller screen at a position, filled in with the stored estate and
 * site strings; the codec writes and reads the position and then both strings in the same order.
 */
package com.obnerel.terroir.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Open the labeller, seeded with what it already carries. */
public record LabelOpenPayload(BlockPos pos, String estate, String site) implements CustomPacketPayload {

    public static final Type<LabelOpenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("terroir", "label_open"));

    /**
     * Cap on each string's length; a longer string fails to write and is rejected on read.
     */
    private static final int MAX = 96;

    public static final StreamCodec<FriendlyByteBuf, LabelOpenPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBlockPos(p.pos);
                        buf.writeUtf(p.estate, MAX);
                        buf.writeUtf(p.site, MAX);
                    },
                    buf -> new LabelOpenPayload(buf.readBlockPos(), buf.readUtf(MAX), buf.readUtf(MAX)));

    @Override
    public Type<LabelOpenPayload> type() {
        return TYPE;
    }
}
