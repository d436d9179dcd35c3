/*
 * Reads wine bottle item stacks for outside callers. isBottle gates every query. bottle() flattens
 * the stored Wine and its optional Label into a Bottle record. The dated queries turn a year and
 * day of year into the linear day count through Wine.day, then ask Tasting or WinePrice for the
 * result.
 */
package com.obnerel.terroir.api;

import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Share;
import com.obnerel.terroir.cellar.Style;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.trade.WinePrice;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Public, read-only view of Terroir. For anything that is not a wine bottle the
 * queries return null, -1 or 0 instead of throwing.
 */
public final class TerroirAPI {
    /**
     * Only static members are meant to be used, so the constructor is private and no instance can
     * be made.
     */
    private TerroirAPI() {
    }

    public static final int DAYS_PER_YEAR = 365;

    /**
     * The variety is the first blend share's variety, or an empty string if the blend is empty.
     * Estate and site are empty strings when the stack has no label. Style is the enum constant's
     * name.
     */
    public record Bottle(
            String variety,
            List<String> blend,
            int vintage,
            int bornDay,
            int peakDay,
            String style,
            String estate,
            String site) {
    }

    /** Linear day count for a year and day of year, as used by wine ages. */
    public static int day(int year, int dayOfYear) {
        return Wine.day(year, dayOfYear);
    }

    public static boolean isBottle(ItemStack stack) {
        // Needs both the bottle item and readable wine data, so a bottle item without a wine
        // counts as not a bottle.
        return stack != null && stack.getItem() instanceof WineBottleItem && WineBottleItem.wine(stack) != null;
    }

    public static Bottle bottle(ItemStack stack) {
        if (!isBottle(stack)) return null;
        Wine w = WineBottleItem.wine(stack);
        Label l = WineBottleItem.label(stack);
        // Blend order is kept, so the first share becomes the record's primary variety.
        List<String> blend = w.blend().stream().map(Share::variety).toList();
        return new Bottle(
                blend.isEmpty() ? "" : blend.get(0),
                blend,
                w.vintage(),
                w.born(),
                Tasting.peakDay(w),
                Style.of(w).name(),
                l == null ? "" : l.estate(),
                l == null ? "" : l.site());
    }

    public static int quality(ItemStack stack, int year, int dayOfYear) {
        if (!isBottle(stack)) return -1;
        // The same conversion as day() puts the query date on the wine's day scale before tasting.
        return Tasting.quality(WineBottleItem.wine(stack), Wine.day(year, dayOfYear));
    }

    public static String phase(ItemStack stack, int year, int dayOfYear) {
        if (!isBottle(stack)) return null;
        return Tasting.phase(WineBottleItem.wine(stack), Wine.day(year, dayOfYear)).name();
    }

    public static long value(ItemStack stack, int year, int dayOfYear) {
        if (!isBottle(stack)) return 0;
        // Price is computed for the given date, so one bottle can be worth different amounts on
        // different days.
        return WinePrice.shopValue(WineBottleItem.wine(stack), Wine.day(year, dayOfYear));
    }
}
