package com.obnerel.terroir.block;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.Training;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.VineReport;
import com.obnerel.terroir.vine.Viticulture;
import com.obnerel.terroir.world.SiteIO;
import com.obnerel.terroir.world.SiteScanner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A planted vine: its variety, planting year and this season's care
 * (pruning, thinning, sprays, candles, irrigation). The care counters reset
 * when the year changes.
 *
 * The measured site is cached and re-scanned once it is older than a day.
 */
public class GrapevineBlockEntity extends BlockEntity {
    /**
     * Also the fallback when a saved variety id is no longer known.
     */
    private Variety variety = Variety.RIESLING;
    private int planted;
    /**
     * Year the care counters below belong to. roll() resets them when the date's year differs.
     */
    private int season;
    private int pruning;
    /**
     * Pruning booked late in the year for the following season.
     */
    private int nextPruning;
    private int thinned;
    private int sprays;
    private int lastSpray;
    private boolean harvested;
    private int candles;
    private int irrigation;
    private int lastIrrigation;

    private Site site;
    /**
     * -1 means never measured, which forces a scan on first use.
     */
    private long siteTime = -1;

    public GrapevineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRAPEVINE.get(), pos, state);
    }

    /** Plants the given variety in the given year, which also starts the season. */
    public void plant(Variety v, int year) {
        variety = v;
        planted = year;
        season = year;
        setChanged();
    }

    public Variety variety() {
        return variety;
    }

    public int planted() {
        return planted;
    }

    /** Sets the planting year. */
    public void setPlanted(int year) {
        planted = year;
        setChanged();
    }

    public boolean harvested() {
        return harvested;
    }

    /** Day of the year of the most recent spray this season (0 = none yet). */
    public int lastSpray() {
        return lastSpray;
    }

    public int nextPruning() {
        return nextPruning;
    }

    /** Starts a new season when the year has changed, resetting the year's care. */
    public void roll(VineCalendar.VineDate date) {
        // Every counter change and care() call rolls first, so counts from an earlier year never
        // count toward this one.
        if (date.year() == season) return;
        // Pruning booked for next year only carries into the directly following year.
        pruning = date.year() == season + 1 ? nextPruning : 0;
        nextPruning = 0;
        thinned = 0;
        sprays = 0;
        lastSpray = 0;
        harvested = false;
        candles = 0;
        irrigation = 0;
        lastIrrigation = 0;
        season = date.year();
        setChanged();
    }

    public Care care(VineCalendar.VineDate date) {
        roll(date);
        // Falls back to TRELLIS when the block at this entity is not a grapevine.
        var train = getBlockState().getBlock() instanceof GrapevineBlock g ? g.training() : Training.TRELLIS;
        // Age is clamped to 0 when the planting year lies ahead of the date.
        return new Care(Math.max(0, date.year() - planted), pruning, thinned, sprays, train, candles, irrigation);
    }

    /** Measured lazily and cached: re-scanned when forced, missing or older than a day. */
    public Site site(ServerLevel level, boolean force) {
        long now = level.getGameTime();
        // A stored time later than now, such as after the game clock went back, also forces a
        // rescan.
        if (site == null || force || siteTime < 0 || now - siteTime >= SITE_MAX_AGE || now < siteTime) {
            site = SiteScanner.scan(level, worldPosition);
            siteTime = now;
            setChanged();
        }
        return site;
    }

    public VineReport report(ServerLevel level, VineCalendar.VineDate date) {
        // Goes through care(), so even a read-only report can roll the season and mark the entity
        // changed.
        return Viticulture.evaluate(
                variety, site(level, false), VineCalendar.weather(level, date), care(date), date.day());
    }

    /** Prunes once more. Returns the pruning level after the cut, or -1 once it is at three. */
    public int prune(VineCalendar.VineDate date, boolean forNextYear) {
        roll(date);
        int current = forNextYear ? nextPruning : pruning;
        // The current and next-year levels are capped at three separately.
        if (current >= Care.MAX_PRUNING) return -1;
        if (forNextYear) nextPruning = current + 1;
        else pruning = current + 1;
        setChanged();
        return current + 1;
    }

    /** Count after the thinning, or -1 once the vine was thinned twice. */
    public int thin(VineCalendar.VineDate date) {
        roll(date);
        if (thinned >= Care.MAX_THINNED) return -1;
        thinned++;
        setChanged();
        return thinned;
    }

    /** Count after the spray, or -1 at the cap of three, or -2 within ten days of the last one. */
    public int spray(VineCalendar.VineDate date) {
        roll(date);
        if (sprays >= Care.FULL_SPRAYS) return -1;
        // lastSpray 0 means none this season. Example: sprayed on day 100, so day 109 is refused
        // and day 110 is allowed.
        if (lastSpray > 0 && date.day() - lastSpray < Viticulture.SPRAY_GAP) return -2;
        sprays++;
        lastSpray = date.day();
        setChanged();
        return sprays;
    }

    /**
     * Allows at most two candle guards per season. Returns false once both are used.
     */
    public boolean guard(VineCalendar.VineDate date) {
        roll(date);
        if (candles >= Care.MAX_CANDLES) return false;
        candles++;
        setChanged();
        return true;
    }

    /** Count after the watering; -1 at the cap of three, -2 within fifteen days of the last. */
    public int irrigate(VineCalendar.VineDate date) {
        roll(date);
        if (irrigation >= Care.MAX_IRRIGATION) return -1;
        // Same rule as spraying, with a 15-day gap.
        if (lastIrrigation > 0 && date.day() - lastIrrigation < Viticulture.IRRIGATION_GAP) {
            return -2;
        }
        irrigation++;
        lastIrrigation = date.day();
        setChanged();
        return irrigation;
    }

    public void markHarvested(VineCalendar.VineDate date) {
        roll(date);
        harvested = true;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Variety", variety.id());
        tag.putInt("Planted", planted);
        tag.putInt("Season", season);
        tag.putInt("Pruning", pruning);
        tag.putInt("NextPruning", nextPruning);
        tag.putInt("Thinned", thinned);
        tag.putInt("Sprays", sprays);
        tag.putInt("LastSpray", lastSpray);
        tag.putBoolean("Harvested", harvested);
        tag.putInt("Candles", candles);
        tag.putInt("Irrigation", irrigation);
        tag.putInt("LastIrrigation", lastIrrigation);
        // An unmeasured site is not saved. Loading without one resets siteTime to -1, forcing a
        // fresh scan.
        if (site != null) {
            tag.put("Site", SiteIO.toTag(site));
            tag.putLong("SiteTime", siteTime);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        var v = Variety.byId(tag.getString("Variety"));
        // An unknown saved id falls back to Riesling rather than leaving the variety null.
        variety = v != null ? v : Variety.RIESLING;
        planted = tag.getInt("Planted");
        season = tag.getInt("Season");
        pruning = tag.getInt("Pruning");
        nextPruning = tag.getInt("NextPruning");
        thinned = tag.getInt("Thinned");
        sprays = tag.getInt("Sprays");
        lastSpray = tag.getInt("LastSpray");
        harvested = tag.getBoolean("Harvested");
        candles = tag.getInt("Candles");
        irrigation = tag.getInt("Irrigation");
        lastIrrigation = tag.getInt("LastIrrigation");
        if (tag.contains("Site", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            site = SiteIO.siteFromTag(tag.getCompound("Site"));
            siteTime = tag.getLong("SiteTime");
        } else {
            site = null;
            siteTime = -1;
        }
    }

    /** Game ticks a measured site stays valid (24000 = one day). */
    public static final long SITE_MAX_AGE = 24000L;
}
