/*
 * Carries one gauge reading from server to client. write puts the position, variety, year and day
 * first, then the site, care and weather through the site IO helpers, and ends with the harvested
 * flag and mcDaysPerDay. read takes them back in that same order, so a field added on one side
 * must be added at the same point on the other.
 */
package com.obnerel.terroir.network;

import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.YearWeather;
import com.obnerel.terroir.world.SiteIO;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A gauge reading sent to the client: the site, care and year's weather at a position,
 * together with the date it was taken on.
 */
public record SiteReportPayload(BlockPos pos, String variety, int year, int day,
        Site site, Care care, YearWeather weather, boolean harvested, double mcDaysPerDay)
        implements CustomPacketPayload {

    public static final Type<SiteReportPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("terroir", "site_report"));

    public static final StreamCodec<FriendlyByteBuf, SiteReportPayload> STREAM_CODEC =
            StreamCodec.of(SiteReportPayload::write, SiteReportPayload::read);

    private static void write(FriendlyByteBuf buf, SiteReportPayload p) {
        buf.writeBlockPos(p.pos);
        // Written without an explicit cap, so the default string limit applies on both ends; an
        // empty variety marks a reading taken where no vine stands.
        buf.writeUtf(p.variety);
        buf.writeVarInt(p.year);
        buf.writeVarInt(p.day);
        SiteIO.write(buf, p.site);
        SiteIO.write(buf, p.care);
        SiteIO.write(buf, p.weather);
        buf.writeBoolean(p.harvested);
        buf.writeDouble(p.mcDaysPerDay);
    }

    private static SiteReportPayload read(FriendlyByteBuf buf) {
        return new SiteReportPayload(
                buf.readBlockPos(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarInt(),
                SiteIO.readSite(buf),
                SiteIO.readCare(buf),
                SiteIO.readWeather(buf),
                buf.readBoolean(),
                buf.readDouble());
    }

    @Override
    public Type<SiteReportPayload> type() {
        return TYPE;
    }
}
