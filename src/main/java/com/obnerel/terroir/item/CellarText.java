package com.obnerel.terroir.item;

import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Profile;
import com.obnerel.terroir.cellar.Share;
import com.obnerel.terroir.cellar.Style;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

/**
 * One vocabulary for naming and describing cellar things — the names and
 * notes on grapes, must, wine and bottles alike.
 */
public final class CellarText {

    /** The share from which a variety is worth naming on its own. */
    public static final int VARIETAL_FROM = 85;

    /** The cutoff of every wine fault line. */
    public static final int FAULT_FROM = 100;

    private CellarText() {
    }

    /** A measure of liquid, in litres with a decimal in the item tooltips. */
    public static Component litres(int tenths) {
        // Amounts are kept in tenths of a litre: 75 shows as "7.5". Locale.ROOT keeps the decimal
        // mark a dot whatever the player's locale.
        return Component.translatable("terroir.unit.litres",
                String.format(Locale.ROOT, "%.1f", tenths / 10.0));
    }

    /**
     * Same one-decimal form without the unit. An acid of 123 shows as "12.3".
     */
    public static String tenth(int tenths) {
        return String.format(Locale.ROOT, "%.1f", tenths / 10.0);
    }

    /**
     * The varietal title, or "Blend": a wine is a varietal only when its first
     * grape makes up at least VARIETAL_FROM percent, or is the only one.
     */
    public static Component varietal(List<Share> blend) {
        // An empty blend has no first grape to name, so it reads as "Blend".
        if (blend.isEmpty()) {
            return Component.translatable("terroir.content.blend");
        }
        Share first = blend.get(0);
        // Only index 0 is checked, so the list's order decides the title. A first share of 85
        // gives the variety name, 84 with others gives "Blend", and a lone share gives its variety
        // at any percent.
        return first.percent() < VARIETAL_FROM && blend.size() != 1
                ? Component.translatable("terroir.content.blend")
                : Component.translatable("terroir.variety." + first.variety());
    }

    /** The "70% Sangiovese, 30% Merlot" line, three parts at most. */
    public static Component shares(List<Share> blend) {
        MutableComponent out = Component.empty();
        // At most the first three shares are listed. A fourth or later share is dropped with no
        // marker, and an empty blend gives an empty component.
        for (int i = 0; i < Math.min(3, blend.size()); i++) {
            if (i > 0) {
                out.append(", ");
            }
            out.append(Component.translatable("terroir.content.share",
                    Component.translatable("terroir.variety." + blend.get(i).variety()),
                    blend.get(i).percent()));
        }
        return out;
    }

    /** A must's name: juice when pressed, mash otherwise, with its varietal title. */
    public static Component mustName(Must must) {
        return Component.translatable(must.pressed() ? "terroir.content.juice" : "terroir.content.mash",
                varietal(must.blend()));
    }

    /** A wine's name: its varietal title and its style. */
    public static Component wineName(Wine wine) {
        return Component.translatable("terroir.content.wine", varietal(wine.blend()),
                Component.translatable("terroir.style." + Style.of(wine).id()));
    }

    /** "Sparkling - Dry": the maker's category and the felt sweetness. */
    public static Component style(Wine wine) {
        return Component.translatable("terroir.content.style",
                Component.translatable("terroir.style." + Style.of(wine).id()),
                Component.translatable("terroir.sweetness."
                        + Style.Sweetness.of(wine.sugar()).id()));
    }

    /** A wine reads as red when its extract colour is at least 80. */
    public static boolean red(Wine wine) {
        // A null wine reads as not red.
        return wine != null && wine.extract().colour() >= 80;
    }

    /** Whether the wine this must WILL make reads as red: a pressing decides
     *  on its own juice, a mash on the grapes it carries. */
    public static boolean red(Must must) {
        if (must == null) {
            return false;
        }
        // The two checks use different scales: a pressing compares its integer extract colour to
        // 80, and a mash compares the blend profile's fractional colour to 0.3.
        return must.pressed() ? must.extract().colour() >= 80
                : Profile.of(must.blend()).colour() >= 0.3;
    }

    /** The faults at or over the cutoff ("Oxidation, VA"), or null when there are none. */
    public static Component faults(int bitter, int oxidation, int va) {
        // Stays null until the first fault is found, so callers can tell "no faults" apart from an
        // empty line. Order is fixed: bitter, oxidation, va. With (120, 99, 100), bitter and va
        // are listed and oxidation is not.
        MutableComponent out = null;
        int[] values = {bitter, oxidation, va};
        String[] keys = {"bitter", "oxidation", "va"};
        for (int i = 0; i < 3; i++) {
            if (values[i] >= FAULT_FROM) {
                if (out == null) {
                    out = Component.empty();
                } else {
                    out.append(", ");
                }
                out.append(Component.translatable("terroir.fault." + keys[i]));
            }
        }
        return out;
    }

    /** The leg of a must's description: blend, vintage, content, skins, stems, faults. */
    public static void must(Must must, List<Component> lines) {
        // A single grape would only repeat the varietal title, so the shares line needs two or
        // more.
        if (must.blend().size() > 1) {
            // copy() yields a MutableComponent to style, leaving the returned component as it was.
            lines.add(shares(must.blend()).copy().withStyle(ChatFormatting.GRAY));
        }
        // A vintage of zero or less is not shown.
        if (must.vintage() > 0) {
            lines.add(Component.translatable("terroir.tip.vintage", String.valueOf(must.vintage()))
                    .withStyle(ChatFormatting.GRAY));
        }
        lines.add(Component.translatable("terroir.tip.must", must.sugar(), tenth(must.acid()))
                .withStyle(ChatFormatting.GRAY));
        if (must.skin() > 0) {
            lines.add(Component.translatable("terroir.tip.skin", tenth(must.skin())).withStyle(ChatFormatting.GRAY));
        }
        if (must.stems()) {
            lines.add(Component.translatable("terroir.tip.stems").withStyle(ChatFormatting.GRAY));
        }
        Component faults = faults(must.faults().bitter(), must.faults().oxidation(), must.faults().va());
        if (faults != null) {
            lines.add(faults.copy().withStyle(ChatFormatting.RED));
        }
    }

    /** The leg of a wine's description: style, blend, measures, peak quality and faults. */
    public static void wine(Wine wine, Item.TooltipContext context, List<Component> lines) {
        lines.add(style(wine).copy().withStyle(ChatFormatting.GRAY));
        if (wine.blend().size() > 1) {
            lines.add(shares(wine.blend()).copy().withStyle(ChatFormatting.GRAY));
        }
        if (wine.vintage() > 0) {
            lines.add(Component.translatable("terroir.tip.vintage", String.valueOf(wine.vintage()))
                    .withStyle(ChatFormatting.GRAY));
        }
        lines.add(Component.translatable("terroir.tip.analysis", tenth(wine.analysis().alcohol()),
                wine.sugar(), tenth(wine.analysis().acid())).withStyle(ChatFormatting.GRAY));
        // Quality is taken at the peak day. The peak is shown in whole years, truncated: day 400
        // shows as 1.
        int peak = Tasting.peakDay(wine);
        int quality = Tasting.quality(wine, peak);
        lines.add(Component.translatable("terroir.tip.peak", quality, GrapesItem.stars(quality),
                String.valueOf(peak / 365)));
        Component faults = faults(wine.faults().bitter(), wine.faults().oxidation(), wine.faults().va());
        if (faults != null) {
            lines.add(faults.copy().withStyle(ChatFormatting.RED));
        }
    }

    /** The label lines, the wine's description and, for a day given, how it drinks then. */
    public static void bottle(Wine wine, Label label,
                              int bottledDay, Item.TooltipContext context, List<Component> lines) {
        // A null or blank label adds nothing. Estate and site are each skipped on their own when
        // empty.
        if (label != null && !label.isBlank()) {
            if (!label.estate().isEmpty()) {
                lines.add(Component.translatable("terroir.tip.label.estate", label.estate()).withStyle(ChatFormatting.YELLOW));
            }
            if (!label.site().isEmpty()) {
                lines.add(Component.translatable("terroir.tip.label.site", label.site()).withStyle(ChatFormatting.YELLOW));
            }
        }
        wine(wine, context, lines);
        // A negative day means no "now" line. When the wine is GONE, only the gone line is shown
        // and its quality is not printed.
        if (bottledDay >= 0) {
            Tasting.Phase phase = Tasting.phase(wine, bottledDay);
            int quality = Tasting.quality(wine, bottledDay);
            lines.add(phase == Tasting.Phase.GONE
                    ? Component.translatable("terroir.tip.phase.gone").withStyle(ChatFormatting.RED)
                    : Component.translatable("terroir.tip.now",
                            quality, GrapesItem.stars(quality),
                            Component.translatable("terroir.tip.phase." + phase.id())));
        }
    }
}
