/*
 * A client screen that shows one cellar machine's report and lets the player act on that machine.
 * The CellarReportPayload in `data` drives everything. init() turns it into button specs for the
 * machine kind, and layoutButtons() fits them into one row. Each Flat button sends a
 * CellarActionPayload with this screen's block position to the server. render() draws the title,
 * content line, gauge, ledger, extract and fault bars, blend line, per-kind status block, tasting
 * line and hint, all from the same report. update() swaps in a newer report and rebuilds the
 * buttons, so button states follow the server without reopening the screen.
 */
package com.obnerel.terroir.client;

import static com.obnerel.terroir.network.CellarActionPayload.*;
import static com.obnerel.terroir.network.CellarReportPayload.*;

import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Extract;
import com.obnerel.terroir.cellar.Faults;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Tasting;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.CellarText;
import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cellar equipment screen: one sheet for every machine kind, showing the
 * lot held by the machine, its analysis, a per-kind status block, a hint and
 * the action buttons.
 */
public class CellarScreen extends Screen {

    /**
     * Every blit passes SHEET_W and SHEET_H, so all U/V values in this class are pixel positions
     * on this single 512×256 texture. It holds the frame, the bar frame, the button strip and the
     * emblems.
     */
    static final ResourceLocation SHEET =
            ResourceLocation.fromNamespaceAndPath("terroir", "textures/gui/cellar.png");
    static final int SHEET_W = 512;
    static final int SHEET_H = 256;

    /** The frame size on the sheet. */
    static final int W = 344;
    static final int H = 218;

    /** Line under the title row. */
    private static final int HEAD_LINE_Y = 19;
    /** Separator above the blend and status block. */
    private static final int SEP_Y = 121;
    /** The batch gauge. */
    private static final int GAUGE_X = 8;
    /**
     * Gauge offsets are relative to the frame's top-left corner; the width 328 is W minus two 8 px
     * margins, the same margins the text uses.
     */
    private static final int GAUGE_Y = 35;
    private static final int GAUGE_W = 328;
    private static final int GAUGE_H = 5;
    /**
     * Size of each extract or fault bar; the frame piece at (352, 16) is blitted 4 px wider and
     * taller so it rings the bar by 2 px on each side.
     */
    private static final int BAR_W = 60;
    private static final int BAR_H = 6;
    private static final int BAR_FRAME_U = 352;
    private static final int BAR_FRAME_V = 16;
    /** The button strip: three 64×16 rows (normal, hovered, disabled); the
        ends are drawn once and the middle tiles sideways. */
    static final int BUTTON_U = 352;
    static final int BUTTON_V = 32;
    static final int BUTTON_W = 64;
    static final int BUTTON_H = 16;
    /** Machine emblems: 14×14 each, side by side in the sheet's right column. */
    private static final int EMBLEM_U = 352;
    private static final int EMBLEM_V = 0;
    private static final int EMBLEM_SIZE = 14;

    /** Text tones. */
    static final int LABEL = 0xFF9AA4AE;
    static final int VALUE = 0xFFF1EDE4;
    /** Header type. */
    static final int HEAD = 0xFFE0B25A;
    private static final int WARN = 0xFFE0A050;
    private static final int GOOD = 0xFF9AD08A;
    /** The gauge's track and fill tones. */
    private static final int BAR_BACK = 0xFF0E1114;
    private static final int FILL_RED = 0xFF8C2446;
    private static final int FILL_WHITE = 0xFFD2BE58;
    private static final int FILL_PALLET = 0xFFB08A4A;
    private static final int FILL_GRAPES_RED = 0xFF64346A;
    private static final int FILL_GRAPES_WHITE = 0xFFA8B050;

    /**
     * Indexed by the report's kind to build the title key; its order must stay in step with EMBLEM
     * below, which uses the same index.
     */
    private static final String[] KINDS = {
            "crusher", "press", "fermenter", "barrel", "tank",
            "destemmer", "filler", "labeller", "pneumatic",
            "palletiser", "harvester", "cartoner", "cold_press"
    };

    /** Emblem index on the sheet for each kind. */
    private static final int[] EMBLEM = {
            0, // crusher   → crusher stamp
            1, // press     → press stamp
            2, // fermenter → fermenter stamp
            3, // barrel    → barrel stamp
            2, // tank      → fermenter stamp
            0, // destemmer → crusher stamp
            3, // filler    → barrel stamp
            3, // labeller  → barrel stamp
            1, // pneumatic → press stamp
            3, // palletiser → barrel stamp
            0, // harvester  → crusher stamp
            3, // cartoner   → barrel stamp
            1  // cold_press → press stamp
    };

    /**
     * The report currently shown; replaced as a whole by update(), and read afresh by every
     * render, init and button press.
     */
    private CellarReportPayload data;
    /**
     * Label-to-value offset for the ledger, recomputed each frame in render() from the widest
     * label.
     */
    private int column;

    public CellarScreen(CellarReportPayload data) {
        // The kind is clamped into the array's range before lookup, so an out-of-range kind still
        // yields a title: for example, -1 reads the first entry and 20 reads the last.
        super(Component.translatable("terroir.cellar.title." + KINDS[Math.max(0, Math.min(KINDS.length - 1, data.kind()))]));
        this.data = data;
    }

    public BlockPos pos() {
        return data.pos();
    }

    public void update(CellarReportPayload fresh) {
        // The new report must be stored before rebuildWidgets(), because that call runs init()
        // again, which reads `data` to decide labels, enabled states and values.
        this.data = fresh;
        rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open in single player, so
        // the machine keeps working and can send fresh reports.
        return false;
    }

    private Component key(String name, Object... args) {
        // All of this screen's text keys share the "terroir.cellar." prefix; args fill the
        // translation's placeholders.
        return Component.translatable("terroir.cellar." + name, args);
    }

    /* ---- the buttons ---------------------------------------------------- */

    @Override
    protected void init() {
        // Also reached through rebuildWidgets() after update(); the buttons
        // derive from the current `data`.
        specs.clear();

        // Either may be absent in the report; null then stands for "no lot of that form", and the
        // button conditions below test for it.
        Must must = data.must().orElse(null);
        Wine wine = data.wine().orElse(null);
        // Buttons are added in left-to-right order; the action constants and the value travel
        // together to the server when one is pressed.
        switch (data.kind()) {
            // The label reflects the current stems setting (b of 1 means stems out), and the
            // toggle is only enabled while the crusher holds nothing.
            case CRUSHER -> add(key(data.b() == 1 ? "button.stems_out" : "button.stems_in"), data.amount() == 0, DESTEM, 0);
            case TANK -> {
                // a is the tank's phase: 0 idle, 1 fermenting, 2 finished, matching the start,
                // stop and malo conditions below.
                boolean open = data.a() == 0;
                // The target (b) steps by 20 and can only change while idle; at 200 the two
                // buttons request 180 and 220, and "-" is disabled at 80 or below, "+" at 300 or
                // above.
                add(Component.literal("-"), open && data.b() > 80, TARGET, data.b() - 20);
                add(Component.literal("+"), open && data.b() < 300, TARGET, data.b() + 20);
                add(key("button.start"), open && must != null, START, 0);
                add(key("button.stop"), data.a() == 1, STOP, 0);
                add(key("button.malo"), data.a() == 2 && wine != null && !wine.malo(), MALO, 0);
            }
            case PRESS -> {
                // The press settings are locked once b is non-zero; pressure (a) steps by 10
                // within the 10..100 enable bounds, so at 50 the buttons request 40 and 60.
                boolean open = data.b() == 0;
                add(Component.literal("-"), open && data.a() > 10, PRESSURE, data.a() - 10);
                add(Component.literal("+"), open && data.a() < 100, PRESSURE, data.a() + 10);
                // Turning is offered only for a must that has not been pressed yet.
                add(key("button.turn"), must != null && !must.pressed(), TURN, 0);
            }
            case COLD_PRESS -> {                     // cold press
                // Unlike the screw press, these presses unlock pressure whenever there is no must
                // or it is unpressed.
                boolean open = must == null || !must.pressed();
                add(Component.literal("-"), open && data.a() > 10, PRESSURE, data.a() - 10);
                add(Component.literal("+"), open && data.a() < 100, PRESSURE, data.a() + 10);
                // Pressing also needs the stored energy e to reach the required amount f.
                add(key("button.press"), must != null && !must.pressed() && data.e() >= data.f(), TURN, 0);
            }
            case PNEUMATIC -> {                      // pneumatic press
                boolean open = must == null || !must.pressed();
                add(Component.literal("-"), open && data.a() > 10, PRESSURE, data.a() - 10);
                add(Component.literal("+"), open && data.a() < 100, PRESSURE, data.a() + 10);
                add(key("button.press"), must != null && !must.pressed() && data.e() >= data.f(), TURN, 0);
            }
            case FERMENTER -> {
                // Same phase rules as the tank, without a temperature target to adjust.
                add(key("button.start"), data.a() == 0 && must != null, START, 0);
                add(key("button.stop"), data.a() == 1, STOP, 0);
                add(key("button.malo"), data.a() == 2 && wine != null && !wine.malo(), MALO, 0);
            }
            // These three only offer taking the output, and only while c, the count ready to take,
            // is positive.
            case FILLER, LABELLER, CARTONER -> add(key("button.take"), data.c() > 0, TAKE, 0);
            // Finish needs a partly loaded pallet and no finished one waiting (a == 0); take is
            // enabled only once a finished pallet exists.
            case PALLETISER -> { add(key("button.finish"), data.amount() > 0 && data.a() == 0, FINISH, 0); add(key("button.take_pallet"), data.a() > 0, TAKE, 0); }
            // Harvest needs a positive a and energy e at least the cost c; take needs grapes in
            // the bin.
            case HARVESTER -> { add(key("button.harvest"), data.a() > 0 && data.e() >= data.c(), HARVEST, 0); add(key("button.take_grapes"), data.amount() > 0, TAKE, 0); }
            case DESTEMMER -> { }                      // destemmer: hint-only, no buttons
            default -> {                               // barrel
                // Any kind not matched above gets the barrel's single malo button, enabled for a
                // wine that has not had malo yet.
                add(key("button.malo"), wine != null && !wine.malo(), MALO, 0);
            }
        }

        // Layout runs after every spec is collected, because each button's width depends on how
        // many share the row.
        layoutButtons();
    }

    /** A button waiting for its row: label, enabled, action, value. */
    private record Spec(Component label, boolean active, int action, int value) {}

    /**
     * Cleared at the start of each init(), so a rebuild after update() never stacks old specs onto
     * new ones.
     */
    private final List<Spec> specs = new ArrayList<>();

    private void add(Component label, boolean active, int action, int value) {
        specs.add(new Spec(label, active, action, value));
    }

    /** Place the specs in one row at the foot of the frame: measure with
        shrinking padding, and if the whole still does not fit, take width off
        the widest one pixel at a time (at most 200 times). */
    private void layoutButtons() {
        int n = specs.size();
        // A kind with no buttons, such as the destemmer, adds no widgets at all.
        if (n == 0) return;

        int gap = 4;
        // Room left for labels after the frame's 8 px margins and the gaps; with 5 buttons that is
        // 344 - 16 - 16 = 312.
        int avail = W - 16 - gap * (n - 1);
        int[] w = new int[n];
        int pad = 12;
        int total;
        // Tries padding 12, 10, 8, 6 and 4 in turn, stopping at the first that fits; every width
        // keeps a floor of 18 px at this stage.
        do {
            total = 0;
            for (int i = 0; i < n; i++) {
                w[i] = Math.max(18, font.width(specs.get(i).label()) + pad);
                total += w[i];
            }
            pad -= 2;
        } while (total > avail && pad >= 4);

        // The trimming loop takes 1 px from the widest button per pass, the first one on ties, so
        // wide labels shrink toward the others; it stops once the row fits or after 200 pixels.
        int guard = 0;
        while (total > avail && guard++ < 200) {
            int widest = 0;
            for (int i = 1; i < n; i++) if (w[i] > w[widest]) widest = i;
            w[widest]--;
            total--;
        }

        // Row starts at the frame's left margin and sits 22 px above the frame's bottom, below the
        // hint lines drawn by render().
        int x = (width - W) / 2 + 8;
        int y = (height - H) / 2 + H - 22;
        for (int i = 0; i < n; i++) {
            Spec spec = specs.get(i);
            Flat b = new Flat(x, y, w[i], BUTTON_H, spec.label(), spec.action(), spec.value());
            // Disabled buttons are still added, so they show in the disabled row of the strip and
            // ignore clicks.
            b.active = spec.active();
            addRenderableWidget(b);
            x += w[i] + gap;
        }
    }

    /**
     * A flat button drawn from the sheet's button strip; pressing it sends
     * the action and value for this machine to the server.
     */
    private final class Flat extends AbstractButton {
        private final int action;
        private final int value;

        Flat(int x, int y, int w, int h, Component message, int action, int value) {
            super(x, y, w, h, message);
            this.action = action;
            this.value = value;
        }

        @Override
        public void onPress() {
            // Reads `data` at press time, so the position used is that of the latest report.
            PacketDistributor.sendToServer(new CellarActionPayload(data.pos(), action, value));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Row by state: normal, hovered, disabled. Left end, tiled middle,
            // right end.
            int v = BUTTON_V + (!active ? 2 : isHoveredOrFocused() ? 1 : 0) * BUTTON_H;
            int end = 4;
            int middle = BUTTON_W - 2 * end;
            g.blit(SHEET, getX(), getY(), BUTTON_U, v, end, BUTTON_H, SHEET_W, SHEET_H);
            // The 56 px middle of the strip tiles across the width between the 4 px ends; for a 70
            // px button the pieces are 4, 56, 6 and the right end at 66.
            for (int dx = end; dx < width - end; dx += middle) {
                int part = Math.min(middle, width - end - dx);
                g.blit(SHEET, getX() + dx, getY(), BUTTON_U + end, v, part, BUTTON_H, SHEET_W, SHEET_H);
            }
            g.blit(SHEET, getX() + width - end, getY(), BUTTON_U + BUTTON_W - end, v,
                    end, BUTTON_H, SHEET_W, SHEET_H);
            // The label is centred horizontally and 4 px down; a disabled button draws it in a
            // grey tone.
            g.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2, getY() + 4,
                    active ? VALUE : 0xFF6A727A, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /* ---- the frame ------------------------------------------------------ */

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The default background goes under the frame, and the frame is centred in the window with
        // the same arithmetic that render() and layoutButtons() use.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x0 = (width - W) / 2;
        int y0 = (height - H) / 2;
        g.blit(SHEET, x0, y0, 0, 0, W, H, SHEET_W, SHEET_H);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Everything drawn below comes after super.render, so it lies over the frame and the
        // buttons.
        super.render(g, mouseX, mouseY, partialTick);
        int x0 = (width - W) / 2;
        int y0 = (height - H) / 2;
        int x = x0 + 8;
        Must must = data.must().orElse(null);
        Wine wine = data.wine().orElse(null);

        // Title row: emblem, kind, date + year.
        int emblem = EMBLEM[Math.max(0, Math.min(EMBLEM.length - 1, data.kind()))];
        // Emblems are 14 px apart on the sheet, so index 2 starts at U 352 + 28 = 380.
        g.blit(SHEET, x, y0 + 4, EMBLEM_U + emblem * EMBLEM_SIZE, EMBLEM_V,
                EMBLEM_SIZE, EMBLEM_SIZE, SHEET_W, SHEET_H);
        g.drawString(font, this.title, x + EMBLEM_SIZE + 4, y0 + 7, HEAD, false);
        // today counts from 1; today 365 is day 365 of year 0, and today 366 is day 1 of year 1.
        int day = (data.today() - 1) % 365 + 1;
        Component when = Component.translatable("terroir.gauge.when",
                GaugeScreen.date(day), String.valueOf((data.today() - 1) / 365));
        g.drawString(font, when, x0 + W - 8 - font.width(when), y0 + 7, LABEL, false);

        // Preview while a fermenter or tank is fermenting: the wine is not
        // finished, so its style reads as "would be" and no tasting is shown.
        boolean preview = (data.kind() == FERMENTER || data.kind() == TANK) && data.a() == 1;
        // The labeller flag also covers the cartoner, so the content chain tests the cartoner
        // first to give it its own stock key.
        boolean filler = data.kind() == FILLER;
        boolean cartoner = data.kind() == CARTONER;
        boolean labeller = data.kind() == LABELLER || cartoner;
        boolean counted = data.kind() == PALLETISER || data.kind() == HARVESTER;
        // Chosen in order: counted machines, cartoner, labeller, filler, then an empty lot, a
        // finished wine, a must, and finally "empty". During preview the wine's name is skipped in
        // favour of the must's.
        Component content = counted
                ? key(data.kind() == PALLETISER ? "palletiser.content" : "harvester.content", data.amount(), data.capacity())
                : cartoner
                ? key("cartoner.stock", data.a(), data.b(), data.c())
                : labeller
                ? key("labeller.stock", data.a(), data.b(), data.c())
                : filler
                ? (wine != null ? CellarText.wineName(wine) : key(data.d() == 0 ? "filler.no_vessel" : "filler.no_wine"))
                : data.amount() <= 0
                ? key("empty")
                : (wine != null && !preview ? CellarText.wineName(wine) : (must != null ? CellarText.mustName(must) : key("empty")));
        g.drawString(font, content, x, y0 + 24, VALUE, false);
        // The amount line is skipped for stock-counting and counted machines, and for a filler
        // with no capacity.
        if (!labeller && !counted && (!filler || data.capacity() > 0)) {
            Component amount = key("amount", CellarText.tenth(data.amount()), CellarText.tenth(data.capacity()));
            g.drawString(font, amount, x0 + W - 8 - font.width(amount), y0 + 24, VALUE, false);
        }

        // The batch gauge: fill share in the lot's colour.
        if (!labeller) {
            // Capacity is floored at 1 so an empty machine divides safely; 250 of 1000 fills 82 of
            // the 328 px.
            bar(g, x0 + GAUGE_X, y0 + GAUGE_Y, GAUGE_W, GAUGE_H,
                    (double) data.amount() / Math.max(1, data.capacity()), fillColour(must, wine));
        }

        // The ledger: the wine's analysis, or the must's when there is no
        // wine yet.
        List<Component[]> lines = new ArrayList<>();
        // extract and faults are set together from the same lot, so faults is non-null whenever
        // the bar block below runs.
        Extract extract = null;
        Faults faults = null;
        if (wine != null) {
            extract = wine.extract();
            faults = wine.faults();
            // While fermenting, the style is labelled as what the wine would become.
            if (preview) lines.add(row("would_be", CellarText.style(wine)));
            else        lines.add(row("style", CellarText.style(wine)));
            lines.add(row("vintage", Component.literal(String.valueOf(wine.vintage()))));
            lines.add(row("alcohol", key("unit.vol", CellarText.tenth(wine.analysis().alcohol()))));
            lines.add(row("sugar", key("unit.gl", wine.sugar())));
            lines.add(row("acid", key("unit.gl", CellarText.tenth(wine.analysis().acid()))));
            lines.add(row("malo", key(wine.malo() ? "yes" : "no")));
        } else if (must != null) {
            extract = must.extract();
            faults = must.faults();
            lines.add(row("vintage", Component.literal(String.valueOf(must.vintage()))));
            lines.add(row("weight", key("unit.oe", must.sugar())));
            lines.add(row("acid", key("unit.gl", CellarText.tenth(must.acid()))));
            lines.add(row("skin", key("unit.days", CellarText.tenth(must.skin()))));
            lines.add(row("stems", key(must.stems() ? "stems_in" : "stems_out")));
        }

        // The value column starts after the widest label, at least 50 in.
        column = 50;
        // The value column is 50 px or the widest label plus 6, whichever is larger; rows are 10
        // px apart from y0 + 45.
        for (Component[] line : lines) column = Math.max(column, font.width(line[0]) + 6);
        int y = y0 + 45;
        for (Component[] line : lines) {
            g.drawString(font, line[0], x, y, LABEL, false);
            g.drawString(font, line[1], x + column, y, VALUE, false);
            y += 10;
        }

        // The bars sit in a second column at x0 + 196, four extract bars, a 4 px gap, then three
        // fault bars, each advancing 10 px.
        if (extract != null) {
            int bx = x0 + 196;
            int by = y0 + 45;
            by = scale(g, bx, by, x0, "colour", extract.colour(), 0xFFB04060);
            by = scale(g, bx, by, x0, "tannin", extract.tannin(), 0xFF9A7A50);
            by = scale(g, bx, by, x0, "aroma", extract.aroma(), 0xFFD8C860);
            by = scale(g, bx, by, x0, "oak", extract.oak(), FILL_PALLET);
            by += 4;
            by = scale(g, bx, by, x0, "bitter", faults.bitter(), 0xFFD05050);
            by = scale(g, bx, by, x0, "oxidation", faults.oxidation(), 0xFFD05050);
            scale(g, bx, by, x0, "va", faults.va(), 0xFFD05050);
        }

        // Blend line when the batch is more than one lot, then the per-kind
        // status block.
        int ty = y0 + SEP_Y + 6;
        // shares() gives one component for the whole blend; it is only drawn when there is more
        // than one lot.
        List<Component> blendOf = wine != null ? List.of(CellarText.shares(wine.blend()))
                : must != null ? List.of(CellarText.shares(must.blend())) : List.of();
        // The wine's blend takes precedence; the must's is consulted only when no wine exists.
        boolean mixed = wine != null ? wine.blend().size() > 1 : must != null && must.blend().size() > 1;
        if (mixed) {
            g.drawString(font, blendOf.get(0), x, ty, LABEL, false);
            ty += 11;
        }
        // The status block starts below the blend line if one was drawn, and hands back the y for
        // the tasting lines.
        ty = status(g, x, ty, x0, must, wine);

        // Tasting score with stars and maturity phase, then the peak year,
        // for a finished wine outside the filler.
        if (wine != null && !preview && !filler) {
            // Quality and phase depend on today's day count, so the same wine reads differently as
            // days pass.
            int quality = Tasting.quality(wine, data.today());
            g.drawString(font, key("tasting", quality, GrapesItem.stars(quality),
                    Component.translatable("terroir.maturity." + Tasting.phase(wine, data.today()).id())),
                    x, ty, VALUE, false);
            ty += 11;
            // The peak day becomes a year by whole division, the same 365-day year as the date in
            // the title row.
            g.drawString(font, key("peak", String.valueOf(Tasting.peakDay(wine) / 365)),
                    x, ty, LABEL, false);
            ty += 11;
        }

        // The hint above the buttons: what this machine will and will not do.
        Component hint = hint(must, wine);
        // Fixed 36 px above the frame's bottom, so the hint stays just above the button row
        // however long the status block is.
        if (hint != null) g.drawString(font, hint, x, y0 + H - 36, LABEL, false);

        // Idle note for the later machine kinds, above the hint.
        if (data.kind() >= FILLER && data.kind() != TANK) {
            // Drawn 11 px above the hint, in the grey used for disabled button text.
            g.drawString(font, key("hint.idle"), x, y0 + H - 47, 0xFF6A727A, false);
        }
    }

    /** The per-kind readouts. Returns the y below the last line. */
    private int status(GuiGraphics g, int x, int y, int x0, Must must, Wine wine) {
        // Right edge for right-aligned readouts, matching the frame's 8 px margin.
        int right = x0 + W - 8;
        switch (data.kind()) {
            case CRUSHER -> {
                // Grapes still to tread (a) take precedence over the skin-contact line.
                if (data.amount() > 0 && data.a() > 0) {
                    g.drawString(font, key("untrodden", CellarText.tenth(data.a())), x, y, WARN, false);
                    y += 11;
                } else if (must != null) {
                    g.drawString(font, key("on_skins", CellarText.tenth(data.c())), x, y, VALUE, false);
                    y += 11;
                }
            }
            case DESTEMMER -> {
                g.drawString(font, key("energy", data.e(), data.f()), x, y, data.e() > 0 ? VALUE : WARN, false);
                y += 11;
            }
            case PRESS -> {
                g.drawString(font, key("pressure", data.a()), x, y, VALUE, false);
                // The turn count is capped at Measure.TURNS, so extra turns still read as the full
                // count.
                Component turns = key("turns", Math.min(data.b(), Measure.TURNS), Measure.TURNS);
                g.drawString(font, turns, right - font.width(turns), y, VALUE, false);
                y += 11;
                if (must != null && !must.pressed()) {
                    // d is shown in tenths; from 100 (10.0) on, the yield line is drawn as a
                    // warning.
                    g.drawString(font, key("yield", data.c(), CellarText.tenth(data.d())), x, y,
                            data.d() >= 100 ? WARN : VALUE, false);
                    y += 11;
                }
            }
            case COLD_PRESS -> {
                g.drawString(font, key("pressure", data.a()), x, y, VALUE, false);
                y += 11;
                if (must != null && !must.pressed()) {
                    g.drawString(font, key("yield", data.c(), CellarText.tenth(data.d())), x, y,
                            data.d() >= 100 ? WARN : VALUE, false);
                    y += 11;
                }
                // The energy line is a warning until stored energy e reaches the requirement f,
                // the same test that enables the press button.
                g.drawString(font, key("pneumatic.energy", data.e(), data.f()), x, y,
                        data.e() >= data.f() ? LABEL : WARN, false);
                y += 11;
            }
            case PNEUMATIC -> {
                g.drawString(font, key("pressure", data.a()), x, y, VALUE, false);
                y += 11;
                if (must != null && !must.pressed()) {
                    g.drawString(font, key("yield", data.c(), CellarText.tenth(data.d())), x, y,
                            data.d() >= 100 ? WARN : VALUE, false);
                    y += 11;
                }
                g.drawString(font, key("pneumatic.energy", data.e(), data.f()), x, y,
                        data.e() >= data.f() ? LABEL : WARN, false);
                y += 11;
            }
            case FERMENTER -> {
                String temp = CellarText.tenth(data.b());
                // Three phases: idle shows the temperature in the warning tone when outside
                // tempColour()'s range, fermenting shows progress c of d, anything else reads as
                // fermented.
                if (data.a() == 0) {
                    g.drawString(font, key("temp_here", temp, data.d()), x, y, tempColour(), false);
                    y += 11;
                } else if (data.a() == 1) {
                    g.drawString(font, key("fermenting", data.c(), data.d(), temp), x, y, VALUE, false);
                    y += 11;
                } else {
                    g.drawString(font, key("fermented", temp), x, y, VALUE, false);
                    y += 11;
                }
            }
            case TANK -> {
                String temp = CellarText.tenth(data.b());
                if (data.a() == 0) {
                    // The expected days come from the target in tenths converted to degrees; 180
                    // becomes 18.0.
                    g.drawString(font, key("tank_target", temp,
                            Cellar.fermentDays(data.b() / 10.0), data.f()),
                            x, y, data.e() >= data.f() ? VALUE : WARN, false);
                    y += 11;
                    // A negative requirement f is shown as 0.
                    g.drawString(font, key("energy", data.e(), data.f() > 0 ? data.f() : 0), x, y, LABEL, false);
                    y += 11;
                } else if (data.a() == 1) {
                    g.drawString(font, key("fermenting", data.c(), data.d(), temp), x, y, VALUE, false);
                    y += 11;
                    g.drawString(font, key("energy", data.e(), data.f()), x, y, LABEL, false);
                    y += 11;
                } else {
                    g.drawString(font, key("fermented", temp), x, y, VALUE, false);
                    y += 11;
                    g.drawString(font, key("energy", data.e(), data.f()), x, y, LABEL, false);
                    y += 11;
                }
            }
            case FILLER -> {
                // Stock is drawn as a warning unless both a and b are positive.
                g.drawString(font, key("filler.stock", data.a(), data.b(), data.c()), x, y,
                        data.a() > 0 && data.b() > 0 ? VALUE : WARN, false);
                y += 11;
                g.drawString(font, key("energy", data.e(), data.f()), x, y,
                        data.e() > 0 ? LABEL : WARN, false);
                y += 11;
            }
            case LABELLER -> {
                g.drawString(font, key("labeller.credit", data.d()), x, y, VALUE, false);
                y += 11;
                g.drawString(font, key("energy", data.e(), data.f()), x, y,
                        data.e() > 0 ? LABEL : WARN, false);
                y += 11;
            }
            case PALLETISER -> {
                g.drawString(font, key(data.a() > 0 ? "palletiser.waiting" : "palletiser.none"), x, y,
                        data.a() > 0 ? GOOD : LABEL, false);
                y += 11;
                // For counted machines c is the energy cost per step; the line warns while e is
                // below it, the same test the hint uses.
                g.drawString(font, key("palletiser.energy", data.e(), data.f(), data.c()), x, y,
                        data.e() >= data.c() ? LABEL : WARN, false);
                y += 11;
            }
            case HARVESTER -> {
                g.drawString(font, key("harvester.row", data.a(), data.b(), data.d()), x, y,
                        data.a() > 0 ? VALUE : LABEL, false);
                y += 11;
                g.drawString(font, key("harvester.energy", data.e(), data.f(), data.c()), x, y,
                        data.e() >= data.c() ? LABEL : WARN, false);
                y += 11;
            }
            case CARTONER -> {
                // The cartoner's line switches to the warning tone only for state 4 of d, which
                // also selects its hint.
                g.drawString(font, key("energy", data.e(), data.f()), x, y,
                        data.d() == 4 ? WARN : LABEL, false);
                y += 11;
            }
            default -> {
                // The barrel state line is always drawn, with the days in barrel beside it only
                // when wine is present.
                g.drawString(font, key(data.a() == 1 ? "barrel_used" : "barrel_new"), x, y, VALUE, false);
                if (wine != null) {
                    Component days = key("in_barrel", data.b());
                    g.drawString(font, days, right - font.width(days), y, VALUE, false);
                    y += 11;
                    // More than 90 days since topping counts as late; an empty d reports too
                    // empty, and both show as warnings.
                    boolean late = data.c() > 90;
                    g.drawString(font, data.d() == 0 ? key("too_empty")
                                    : key("topped", data.c(), 90),
                            x, y, data.d() == 0 || late ? WARN : GOOD, false);
                }
                // This step always runs: a barrel with wine advances two lines, an empty one only
                // the single state line.
                y += 11;
            }
        }
        return y;
    }

    /** The fermenter's temperature (in tenths) reads fine from 10.0 to 32.0,
        as a warning outside. */
    private int tempColour() {
        // 100..320 tenths, inclusive; the fermenter hint uses the same bounds for its too cold and
        // too hot keys.
        return data.b() >= 100 && data.b() <= 320 ? VALUE : WARN;
    }

    /** One plain line for this machine's current state, naming the button to
        press or the reason there is nothing to press. */
    private Component hint(Must must, Wine wine) {
        return switch (data.kind()) {
            // An empty crusher is reported first, then grapes still to tread, else waiting.
            case CRUSHER -> data.amount() <= 0 ? key("hint.crusher_empty")
                    : data.a() > 0 ? key("hint.crusher_tread") : key("hint.crusher_wait");
            case PRESS -> data.amount() <= 0 ? key("hint.press_empty")
                    : must != null && must.pressed() ? key("hint.press_done")
                    : key("hint.press_turn");
            // For an idle fermenter the temperature is checked before start is suggested; a phase
            // past 1 reads as done.
            case FERMENTER -> data.amount() <= 0 ? key("hint.fermenter_empty")
                    : data.a() == 0 ? key(data.b() < 100 ? "hint.too_cold"
                    : data.b() > 320 ? "hint.too_hot" : "hint.fermenter_start")
                    : data.a() == 1 ? key("hint.fermenter_stop") : key("hint.fermenter_done");
            // The idle tank checks energy against the requirement instead of temperature, and
            // shares the fermenter's stop hint.
            case TANK -> data.amount() <= 0 ? key("hint.tank_empty")
                    : data.a() == 0 ? key(data.e() < data.f() ? "hint.tank_no_energy" : "hint.tank_start")
                    : data.a() == 1 ? key("hint.fermenter_stop") : key("hint.tank_done");
            case DESTEMMER -> key("hint.destemmer");
            // The filler and cartoner hints append their state d to the key; state 2 reads
            // "hint.filler_2".
            case FILLER -> key("hint.filler_" + data.d());
            case LABELLER -> key("hint.labeller");
            case PNEUMATIC, COLD_PRESS -> data.amount() <= 0 ? key("hint.pneumatic_empty")
                    : must != null && must.pressed() ? key("hint.press_done")
                    : key(data.e() < data.f() ? "hint.pneumatic_no_energy" : "hint.pneumatic_press");
            // A finished pallet waiting outranks missing energy, which outranks the loading and
            // empty messages.
            case PALLETISER -> key(data.a() > 0 ? "hint.palletiser_out"
                    : data.e() < data.c() ? "hint.palletiser_no_energy"
                    : data.amount() > 0 ? "hint.palletiser_loading" : "hint.palletiser_empty");
            // Missing row (b == 0) comes first, then nothing to harvest, then energy below cost.
            case HARVESTER -> key(data.b() == 0 ? "hint.harvester_no_row"
                    : data.a() == 0 ? "hint.harvester_none"
                    : data.e() < data.c() ? "hint.harvester_no_energy" : "hint.harvester_go");
            case CARTONER -> key("hint.cartoner_" + data.d());
            default -> wine == null ? key("hint.barrel_empty") : key("hint.barrel_keep");
        };
    }

    private Component[] row(String label, Component value) {
        // Label and value pair for one ledger row; render() draws them at x and x + column.
        return new Component[]{key(label), value};
    }

    /** One chart line: label, then a framed bar for a 0–1000 value at the
        right edge. Returns the next line's y. */
    private int scale(GuiGraphics g, int x, int y, int x0, String label, int mille, int colour) {
        g.drawString(font, key(label), x, y, LABEL, false);
        // The bar is right-aligned to the frame margin: x0 + 344 - 8 - 60 = x0 + 276, with its
        // frame 2 px out on each side.
        int bx = x0 + W - 8 - BAR_W;
        g.blit(SHEET, bx - 2, y - 1, BAR_FRAME_U, BAR_FRAME_V,
                BAR_W + 4, BAR_H + 4, SHEET_W, SHEET_H);
        // The value is in thousandths; 500 fills 30 of the 60 px.
        bar(g, bx, y + 1, BAR_W, BAR_H, mille / 1000.0, colour);
        return y + 10;
    }

    /** The gauge's fill tone for the lot in this machine. */
    private int fillColour(Must must, Wine wine) {
        // Kind-specific tones are checked before the lot's own colour, so these two never use the
        // wine or must colours.
        if (data.kind() == PALLETISER) return FILL_PALLET;               // stacked boxes, a pallet colour
        // The harvester's bin: grape tone when filled, track colour when empty.
        if (data.kind() == HARVESTER) return data.amount() > 0 ? FILL_GRAPES_WHITE : BAR_BACK;
        // A wine's colour wins over the must's; with neither, the fill uses the track tone and so
        // blends into it.
        if (wine != null) return CellarText.red(wine) ? FILL_RED : FILL_WHITE;
        if (must == null) return BAR_BACK;
        // Unpressed fruit — a crusher still to tread, or a press not yet
        // pressed — shows the grape tone.
        boolean grapes = (data.kind() == CRUSHER && data.a() > 0)
                || ((data.kind() == PRESS || data.kind() == PNEUMATIC || data.kind() == COLD_PRESS) && !must.pressed());
        // Fruit not yet crushed or pressed uses the darker grape tones; otherwise the must shows
        // as juice, red or white.
        if (grapes) return CellarText.red(must) ? FILL_GRAPES_RED : FILL_GRAPES_WHITE;
        return CellarText.red(must) ? FILL_RED : FILL_WHITE;
    }

    /** Fills the given share of the bar, clamped to 0..1. */
    private static void bar(GuiGraphics g, int x, int y, int w, int h, double share, int colour) {
        double s = Math.max(0.0, Math.min(1.0, share));
        // The width is rounded after clamping, so a 60 px bar at 0.125 fills 8 px, and a share
        // below 0 or above 1 fills nothing or the whole bar.
        g.fill(x, y, x + (int) Math.round(w * s), y + h, colour);
    }
}
