/*
 * Carries one cellar block's state to the client for its screen. The kind code names which of the
 * blocks below sent it and decides how the generic ints a to f are read, while amount, capacity,
 * the optional must and wine, and today are shared by every kind. write and read walk the fields
 * in the same order, and must and wine go through the mod's component codecs wrapped with registry
 * access.
 */
package com.obnerel.terroir.network;

import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.registry.ModComponents;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Everything a cellar block's screen shows. {@code kind} names the block that sent it;
 * {@code a} to {@code f} are values whose meaning depends on that kind.
 */
public record CellarReportPayload(BlockPos pos, int kind, int amount, int capacity,
        Optional<Must> must, Optional<Wine> wine, int today,
        int a, int b, int c, int d, int e, int f)
        implements CustomPacketPayload {

    /** A report without the last two values, which default to 0. */
    public CellarReportPayload(BlockPos pos, int kind, int amount, int capacity,
            Optional<Must> must, Optional<Wine> wine, int today, int a, int b, int c, int d) {
        // Callers passing only four values get e and f sent as 0, which still takes one byte each
        // on the wire.
        this(pos, kind, amount, capacity, must, wine, today, a, b, c, d, 0, 0);
    }

    /**
     * Kind codes naming the sending block, numbered 0 to 12 with no gaps or repeats; each travels
     * as the kind var-int.
     */
    public static final int CRUSHER = 0;
    public static final int PRESS = 1;
    public static final int FERMENTER = 2;
    public static final int BARREL = 3;
    public static final int TANK = 4;
    public static final int DESTEMMER = 5;
    public static final int FILLER = 6;
    public static final int LABELLER = 7;
    public static final int PNEUMATIC = 8;
    public static final int PALLETISER = 9;
    public static final int HARVESTER = 10;
    public static final int CARTONER = 11;
    public static final int COLD_PRESS = 12;

    public static final Type<CellarReportPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("terroir", "cellar_report"));

    /**
     * Each optional is written as a presence flag, followed by the value through the component
     * codec when one is present.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Must>> MUST = ByteBufCodecs
            .optional(ByteBufCodecs.fromCodecWithRegistries(ModComponents.MUST_CODEC));
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Wine>> WINE = ByteBufCodecs
            .optional(ByteBufCodecs.fromCodecWithRegistries(ModComponents.WINE_CODEC));

    public static final StreamCodec<RegistryFriendlyByteBuf, CellarReportPayload> STREAM_CODEC =
            StreamCodec.of(CellarReportPayload::write, CellarReportPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, CellarReportPayload p) {
        buf.writeBlockPos(p.pos);
        buf.writeVarInt(p.kind);
        buf.writeVarInt(p.amount);
        buf.writeVarInt(p.capacity);
        MUST.encode(buf, p.must);
        WINE.encode(buf, p.wine);
        buf.writeVarInt(p.today);
        buf.writeVarInt(p.a);
        buf.writeVarInt(p.b);
        buf.writeVarInt(p.c);
        buf.writeVarInt(p.d);
        buf.writeVarInt(p.e);
        buf.writeVarInt(p.f);
    }

    private static CellarReportPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads consume the buffer in the
        // order write filled it: pos, kind, amount, capacity, must, wine, today, then a to f.
        return new CellarReportPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                MUST.decode(buf), WINE.decode(buf), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<CellarReportPayload> type() {
        return TYPE;
    }
}
