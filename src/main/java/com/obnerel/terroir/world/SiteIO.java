/*
 * Converts Site, Care and YearWeather values to and from network buffers, and Site also to and
 * from NBT compound tags. Buffers carry no field names, so each reader must consume fields in
 * exactly the order its writer emits them, and any change to one side must be mirrored on the
 * other.
 */
package com.obnerel.terroir.world;

import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.SoilType;
import com.obnerel.terroir.vine.Training;
import com.obnerel.terroir.vine.YearWeather;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** NBT and network encoding of sites, vine care and year weather. */
public final class SiteIO {

    private SiteIO() {}

    public static CompoundTag toTag(Site s) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("Sun", s.sun());
        tag.putDouble("Slope", s.slope());
        tag.putDouble("South", s.aspectSouth());
        tag.putDouble("East", s.aspectEast());
        tag.putDouble("Hollow", s.hollow());
        tag.putDouble("Temperature", s.temperature());
        tag.putDouble("Humidity", s.humidity());
        tag.putInt("Altitude", s.altitude());
        tag.putString("Topsoil", s.topsoil().id());
        tag.putString("Subsoil", s.subsoil().id());
        tag.putInt("Water", s.waterDistance());
        tag.putInt("Neighbours", s.neighbours());
        return tag;
    }

    /**
     * Keys must match those in toTag; a missing key reads as 0 or an empty string, following
     * CompoundTag's defaults.
     */
    public static Site siteFromTag(CompoundTag tag) {
        return new Site(
                tag.getDouble("Sun"), tag.getDouble("Slope"),
                tag.getDouble("South"), tag.getDouble("East"), tag.getDouble("Hollow"),
                tag.getDouble("Temperature"), tag.getDouble("Humidity"),
                tag.getInt("Altitude"),
                SoilType.byId(tag.getString("Topsoil")),
                SoilType.byId(tag.getString("Subsoil")),
                tag.getInt("Water"), tag.getInt("Neighbours"));
    }

    public static void write(FriendlyByteBuf buf, Site s) {
        buf.writeDouble(s.sun());
        buf.writeDouble(s.slope());
        buf.writeDouble(s.aspectSouth());
        buf.writeDouble(s.aspectEast());
        buf.writeDouble(s.hollow());
        buf.writeDouble(s.temperature());
        buf.writeDouble(s.humidity());
        // A negative VarInt takes five bytes, so altitude is shifted up by 4096 before writing:
        // -64 goes out as 4032, and readSite subtracts the offset again.
        buf.writeVarInt(s.altitude() + 4096);
        buf.writeUtf(s.topsoil().id());
        buf.writeUtf(s.subsoil().id());
        // A water distance of -1 is shifted by one so it goes out as 0; a distance of 3 goes out
        // as 4.
        buf.writeVarInt(s.waterDistance() + 1);
        buf.writeVarInt(s.neighbours());
    }

    /**
     * Reads in write's order: seven doubles, altitude, topsoil and subsoil ids, water distance,
     * neighbours.
     */
    public static Site readSite(FriendlyByteBuf buf) {
        return new Site(
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readVarInt() - 4096,
                SoilType.byId(buf.readUtf()),
                SoilType.byId(buf.readUtf()),
                buf.readVarInt() - 1,
                buf.readVarInt());
    }

    public static void write(FriendlyByteBuf buf, Care c) {
        // A negative age is written as 0, so it cannot be recovered on the reading side.
        buf.writeVarInt(Math.max(0, c.age()));
        buf.writeVarInt(c.pruning());
        buf.writeVarInt(c.thinned());
        buf.writeVarInt(c.sprays());
        // Training travels as its enum ordinal, so both sides need the same constant order.
        buf.writeVarInt(c.training().ordinal());
        buf.writeVarInt(c.candles());
        buf.writeVarInt(c.irrigation());
    }

    public static Care readCare(FriendlyByteBuf buf) {
        int age = buf.readVarInt();
        int pruning = buf.readVarInt();
        int thinned = buf.readVarInt();
        int sprays = buf.readVarInt();
        // floorMod wraps an out-of-range ordinal onto a valid index instead of throwing; with
        // three constants, 4 would pick index 1.
        Training[] trainings = Training.values();
        int training = buf.readVarInt();
        // Java evaluates arguments left to right, so the last two reads yield candles, then
        // irrigation, matching write.
        return new Care(age, pruning, thinned, sprays,
                trainings[Math.floorMod(training, trainings.length)],
                buf.readVarInt(), buf.readVarInt());
    }

    public static void write(FriendlyByteBuf buf, YearWeather w) {
        buf.writeDouble(w.springFrost());
        buf.writeDouble(w.summerWarmth());
        buf.writeDouble(w.summerRain());
        buf.writeDouble(w.hail());
        buf.writeDouble(w.harvestRain());
        buf.writeDouble(w.autumn());
        buf.writeDouble(w.winterCold());
    }

    /**
     * The seven doubles are read positionally in the order write emits them.
     */
    public static YearWeather readWeather(FriendlyByteBuf buf) {
        return new YearWeather(
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
