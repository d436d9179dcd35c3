/*
 * Draws a fixed 344 by 232 panel that summarises one surveyed site, built once from a
 * SiteReportPayload. The constructor resolves the payload's variety id and asks
 * Viticulture.evaluate for a VineReport only when Variety.byId finds a match, and every render
 * branches on whether that report exists. The left column lists site lines, and then care lines
 * for a planted vine, through line(), which places each value after the widest translated label.
 * The right column shows factor bars for a vine or up to eight varieties ranked by potential for a
 * bare plot, and the bottom band shows the phase, the next phase date and the grape state, or else
 * a survey hint and frost risk.
 */
package com.obnerel.terroir.client;

import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.network.SiteReportPayload;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Phase;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.SoilType;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.VineReport;
import com.obnerel.terroir.vine.Viticulture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * What the surveyor's gauge shows: the site on the left; on the right either
 * the factor scores of a planted vine or the best varieties for a bare plot;
 * and the season along the bottom.
 */
public class GaugeScreen extends Screen {

    /**
     * Panel size in GUI pixels; render centres it on the screen, so every other position is an
     * offset from its top-left corner.
     */
    private static final int W = 344, H = 232;

    /** Day of year at which each month starts. */
    private static final int[] MONTH_START = {1, 32, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366};

    /**
     * ARGB colours; the panel's alpha of F0 leaves it slightly translucent, while the others are
     * opaque.
     */
    private static final int PANEL = 0xF0161A1F;
    private static final int EDGE  = 0xFF5A4630;
    private static final int LABEL = 0xFF9AA4AE;
    private static final int VALUE = 0xFFF1EDE4;
    private static final int HEAD  = 0xFFE0B25A;

    private final SiteReportPayload data;
    /**
     * Null when Variety.byId finds no variety for the payload's id; render then treats the block
     * as a bare plot.
     */
    private final Variety variety;
    /**
     * Evaluated once here rather than per frame; it is null exactly when variety is null, and
     * render uses that to pick the vine view or the survey view.
     */
    private final VineReport report;

    public GaugeScreen(SiteReportPayload data) {
        super(Component.translatable("terroir.gauge.title"));
        this.data = data;
        this.variety = Variety.byId(data.variety());
        this.report = variety == null ? null
                : Viticulture.evaluate(variety, data.site(), data.weather(), data.care(), data.day());
    }

    /**
     * Returning false keeps the game running behind the screen.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Day of year as a translated day and month. */
    public static Component date(int day) {
        // Days outside 1 to 365 are clamped, so day 400 shows as the last day of month 12.
        int d = Math.max(1, Math.min(365, day));
        int month = 1;
        // The loop stops at the first month whose start lies past d. For day 60, month moves to 2
        // (60 ≥ 32), then to 3 (60 ≥ 60), and stops because 60 < 91. The cap of 12 keeps the index
        // inside the 13-entry table.
        while (month < 12 && d >= MONTH_START[month]) {
            month++;
        }
        // Day within the month, counted from 1: day 60 gives 60 − 60 + 1, the 1st of month 3.
        return Component.translatable("terroir.gauge.date",
                d - MONTH_START[month - 1] + 1,
                Component.translatable("terroir.month." + month));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first, so the panel and its text are painted over whatever it
        // renders.
        super.render(g, mouseX, mouseY, partialTick);

        int x0 = (width - W) / 2;
        int y0 = (height - H) / 2;

        // The edge fill is one pixel larger on each side, and the panel drawn over it leaves a
        // one-pixel border.
        g.fill(x0 - 1, y0 - 1, x0 + W + 1, y0 + H + 1, EDGE);
        g.fill(x0, y0, x0 + W, y0 + H, PANEL);

        Component title = variety != null
                ? Component.translatable("terroir.variety." + variety.id())
                : Component.translatable("terroir.gauge.survey");
        g.drawString(font, title, x0 + 8, y0 + 7, HEAD, false);

        // Date and year, top right.
        Component when = Component.translatable("terroir.gauge.when", date(data.day()), String.valueOf(data.year()));
        // Right-aligned by subtracting the text width, so the text ends 8 px inside the right
        // edge; later right-hand texts use the same pattern.
        g.drawString(font, when, x0 + W - 8 - font.width(when), y0 + 7, LABEL, false);

        g.fill(x0 + 6, y0 + 19, x0 + W - 6, y0 + 20, EDGE);

        // Left column: the site.
        Site s = data.site();
        int y = y0 + 25;
        int x = x0 + 8;

        y = line(g, x, y, "sun", percent(s.sun()));
        // Slopes under 0.03 read as flat. Otherwise the slope is shown as a rounded percent with
        // its compass aspect, so 0.125 shows as 13.
        y = line(g, x, y, "slope", s.slope() < 0.03
                ? Component.translatable("terroir.gauge.flat")
                : Component.translatable("terroir.gauge.slope_value", Math.round(s.slope() * 100), aspect(s)));
        // Only positive altitudes get an explicit plus sign; negatives carry their own minus, and
        // zero shows bare.
        y = line(g, x, y, "altitude", Component.literal((s.altitude() > 0 ? "+" : "") + s.altitude()));
        double heat = Viticulture.heat(s, data.weather());
        y = line(g, x, y, "climate", Component.translatable("terroir.climate." + climateWord(heat)));
        y = line(g, x, y, "humidity", percent(s.humidity()));
        y = line(g, x, y, "topsoil", soil(s.topsoil()));
        y = line(g, x, y, "subsoil", soil(s.subsoil()));
        // A negative distance means no water was found; wetFeet takes precedence over showing a
        // distance.
        y = line(g, x, y, "water", s.waterDistance() < 0
                ? Component.translatable("terroir.gauge.water_none")
                : s.wetFeet()
                ? Component.translatable("terroir.gauge.water_wet")
                : Component.translatable("terroir.gauge.water_blocks", s.waterDistance()));
        y = line(g, x, y, "neighbours", Component.literal(String.valueOf(s.neighbours())));

        // Care lines appear only for a planted vine. The last line's returned y is dropped because
        // nothing follows it in this column.
        if (variety != null) {
            // The vine's care, only on a planted vine.
            y = line(g, x, y, "age", Component.translatable("terroir.gauge.years", data.care().age()));
            y = line(g, x, y, "training", Component.translatable("terroir.training." + data.care().training().id()));
            y = line(g, x, y, "sprays", Component.literal(data.care().sprays() + " / 3"));
            line(g, x, y, "aid", Component.translatable("terroir.gauge.aid_value",
                    data.care().candles(), data.care().irrigation()));
        }

        // Right column: factor scores of the vine, or the best varieties for the site.
        int bx = x0 + 178;
        int by = y0 + 25;
        if (report != null) {
            // Each factor gets a label and a 70 px bar right-aligned on the same row, with rows 10
            // px apart.
            for (VineReport.Factor factor : report.factors()) {
                g.drawString(font, Component.translatable("terroir.factor." + factor.key()), bx, by, LABEL, false);
                bar(g, x0 + W - 8 - 70, by + 1, 70, factor.score());
                by += 10;
            }
        } else {
            g.drawString(font, Component.translatable("terroir.gauge.best"), bx, by, HEAD, false);
            by += 12;

            // The values are copied into an ArrayList because List.of is immutable. Negating the
            // potential sorts the list from highest to lowest.
            List<Variety> all = new ArrayList<>(List.of(Variety.values()));
            all.sort(Comparator.comparingInt((Variety v) -> -Viticulture.potential(v, s)));
            // At most eight rows are listed; red varieties are drawn in a reddish colour and the
            // rest in pale yellow.
            for (int i = 0; i < Math.min(8, all.size()); i++) {
                Variety v = all.get(i);
                int q = Viticulture.potential(v, s);
                g.drawString(font, Component.translatable("terroir.variety." + v.id()), bx, by,
                        v.red ? 0xFFD98A8A : 0xFFE4DC9A, false);
                Component stars = GrapesItem.stars(q);
                g.drawString(font, stars, x0 + W - 8 - font.width(stars), by, VALUE, false);
                by += 10;
            }
        }

        // Bottom band: the season, when there is a season.
        g.fill(x0 + 6, y0 + 169, x0 + W - 6, y0 + 170, EDGE);
        // Text baseline for the bottom band, just below the divider at y0 + 169.
        int ty = y0 + 175;

        // Without a report there is no season to show: the band gets a hint and the site's frost
        // exposure measured for Riesling, and the early return skips everything below.
        if (report == null) {
            g.drawString(font, Component.translatable("terroir.gauge.survey_hint"), x, ty, LABEL, false);
            // Frost risk of the site, measured for Riesling.
            g.drawString(font, Component.translatable("terroir.gauge.frost_risk",
                            percent(Viticulture.frostExposure(Variety.RIESLING, s))),
                    x, ty + 11, LABEL, false);
            return;
        }

        g.drawString(font, Component.translatable("terroir.gauge.phase", Component.translatable("terroir.phase." + report.phase().id())),
                x, ty, VALUE, false);
        // The next phase, its date and the game days until it.
        Component next = outlook();
        // outlook returns null from maturity onward, and then nothing is drawn on the right.
        if (next != null) {
            g.drawString(font, next, x0 + W - 8 - font.width(next), ty, LABEL, false);
        }
        ty += 11;

        // Fruit counts only if the report has fruit and it has not been harvested yet.
        boolean fruit = report.fruit() && !data.harvested();
        // The first matching branch wins: harvested, then too young, then measurable grapes from
        // veraison, then hanging fruit, then no fruit.
        if (data.harvested()) {
            g.drawString(font, Component.translatable("terroir.gauge.harvested"), x, ty, LABEL, false);
        } else if (data.care().age() < 1) {
            g.drawString(font, Component.translatable("terroir.gauge.too_young"), x, ty, LABEL, false);
        } else if (fruit && data.day() >= report.veraison()) {
            // From veraison on, the grapes can be measured.
            GrapeData grapes = report.grapes(variety, data.year(), true);
            // Acid is divided by ten and shown with one decimal, so 65 shows as 6.5. Locale.ROOT
            // keeps the decimal point the same in every locale.
            g.drawString(font, Component.translatable("terroir.tip.must", grapes.sugar(), String.format(Locale.ROOT, "%.1f", grapes.acid() / 10.0)),
                    x, ty, VALUE, false);
            Component r = Component.translatable("terroir.tip.ripeness", grapes.ripeness(), grapes.health());
            g.drawString(font, r, x0 + W - 8 - font.width(r), ty, VALUE, false);
            ty += 11;
            g.drawString(font, Component.translatable("terroir.gauge.today",
                            report.bunches(), grapes.quality(), GrapesItem.stars(grapes.quality())),
                    x, ty, VALUE, false);
            // The grape condition appears only when it is not NORMAL, right-aligned on the same
            // row as the quality.
            if (report.condition() != GrapeData.Condition.NORMAL) {
                Component condition = Component.translatable("terroir.condition." + report.condition().id());
                g.drawString(font, condition, x0 + W - 8 - font.width(condition), ty, 0xFF7FD6E8, false);
            }
        } else if (fruit) {
            g.drawString(font, Component.translatable("terroir.gauge.hanging", report.bunches(), percent(report.health())),
                    x, ty, VALUE, false);
        } else {
            // A dormant vine gets the pruning hint instead of the plain no-fruit text.
            g.drawString(font,
                    Component.translatable(report.phase() == Phase.DORMANT ? "terroir.gauge.prune_hint" : "terroir.gauge.no_fruit"),
                    x, ty, LABEL, false);
        }
        ty += 11;

        // Frost loss is listed only above 2 %, and each warning shown pushes the next one down a
        // row.
        if (report.frostLoss() > 0.02) {
            g.drawString(font, Component.translatable("terroir.gauge.frost_loss", percent(report.frostLoss())),
                    x, ty, 0xFF8FC1FF, false);
            ty += 11;
        }
        // Mildew pressure is scaled by the unprotected share. For example, a pressure of 0.5 with
        // protection 0.4 gives 0.3, which is above 0.25 and warns. The warning shows only before
        // veraison and outside dormancy.
        if (report.pressure() * (1.0 - data.care().protection()) > 0.25
                && data.day() < report.veraison() && report.phase() != Phase.DORMANT) {
            g.drawString(font, Component.translatable("terroir.gauge.mildew"), x, ty, 0xFFE0A050, false);
        }
    }

    /** The next thing the season will do, and the calendar date it will do it. */
    private Component outlook() {
        // Takes the first phase boundary still ahead of today, checked in season order.
        int day = data.day();
        String key;
        int target;
        if (day < report.budbreak()) {
            key = "budbreak"; target = report.budbreak();
        } else if (day < report.flowering()) {
            key = "flowering"; target = report.flowering();
        } else if (day < report.veraison()) {
            key = "ripening"; target = report.veraison();
        } else if (day < report.maturity()) {
            key = "ripe"; target = report.maturity();
        } else {
            // From maturity on there is no next phase to announce.
            return null;
        }
        // Remaining calendar days are converted to game days. For example, 12 days × 0.25 gives
        // 3.0, which shows with one decimal because it is under 10, while 24 would show as a whole
        // number.
        double mc = (target - day) * data.mcDaysPerDay();
        return Component.translatable("terroir.gauge.next",
                Component.translatable("terroir.phase." + key), date(target),
                String.format(Locale.ROOT, mc < 10 ? "%.1f" : "%.0f", mc));
    }

    // The value column starts after the widest label of the left column.
    private static final String[] LINE_KEYS = {
            "sun", "slope", "altitude", "climate", "humidity",
            "topsoil", "subsoil", "water", "neighbours",
            "age", "training", "sprays", "aid"
    };

    /**
     * The column is at least 60 px wide, or the widest label plus a 6 px gap. All thirteen keys
     * are measured, care labels included, so values line up the same way for bare and planted
     * plots.
     */
    private int valueColumn() {
        int w = 60;
        for (String key : LINE_KEYS) {
            w = Math.max(w, font.width(Component.translatable("terroir.gauge." + key)) + 6);
        }
        return w;
    }

    /**
     * Draws one label and value, then returns the y of the next row so calls can be chained.
     */
    private int line(GuiGraphics g, int x, int y, String key, Component value) {
        g.drawString(font, Component.translatable("terroir.gauge." + key), x, y, LABEL, false);
        g.drawString(font, value, x + valueColumn(), y, VALUE, false);
        return y + 10;
    }

    /**
     * The score is clamped to 0..1 before its colour and width are derived.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, double score) {
        double s = Math.max(0, Math.min(1, score));
        g.fill(x, y, x + w, y + 6, 0xFF2A3038);
        // Red stays full up to 0.5 and fades to zero at 1, while green rises to full by 0.5. At
        // 0.75 that gives red 115 and green 200. Blue is fixed at 0x40 and the bar is opaque.
        int red = (int) (230 * Math.min(1.0, 2.0 - 2.0 * s));
        int green = (int) (200 * Math.min(1.0, 2.0 * s));
        g.fill(x, y, x + (int) Math.round(w * s), y + 6, 0xFF000040 | (red << 16) | (green << 8));
    }

    /**
     * Rounds a fraction to whole percent, so 0.456 shows as 46 %.
     */
    private static Component percent(double v) {
        return Component.literal(Math.round(v * 100) + " %");
    }

    private static Component soil(SoilType soil) {
        return Component.translatable("terroir.soil." + soil.id());
    }

    /**
     * Heat buckets: below 0.45 is cold, 0.45 up to 0.65 is cool, 0.65 up to 0.85 is moderate, 0.85
     * up to 1.0 is warm, and 1.0 or more is hot.
     */
    private static String climateWord(double heat) {
        return heat < 0.45 ? "cold"
                : heat < 0.65 ? "cool"
                : heat < 0.85 ? "moderate"
                : heat < 1.0 ? "warm" : "hot";
    }

    /** The exposure of the slope, as a compass direction. */
    private static Component aspect(Site s) {
        String dir;
        // The axis with the larger magnitude decides the direction, and ties go to the south–north
        // axis. A zero component on the chosen axis reads as north or west.
        if (Math.abs(s.aspectSouth()) >= Math.abs(s.aspectEast())) {
            dir = s.aspectSouth() > 0 ? "south" : "north";
        } else {
            dir = s.aspectEast() > 0 ? "east" : "west";
        }
        return Component.translatable("terroir.gauge.dir." + dir);
    }
}
