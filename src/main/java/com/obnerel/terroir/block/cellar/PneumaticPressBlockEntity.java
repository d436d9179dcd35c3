package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.world.Advance;
import com.obnerel.terroir.world.CellarAir;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pneumatic press: a drum and a membrane — pressure instead of plates. Pressing is one stroke
 * paid for in energy; afterwards the press holds the pressed must, hands it to a tank or fermenter
 * standing below, and otherwise lets it be drawn.
 *
 * <p>The pressing reads the temperature at the press, and the pressure is set on the press itself.
 */
public class PneumaticPressBlockEntity extends VesselBlockEntity {
    /**
     * Pressure is a percentage, 10 to 100 in steps of 10, and the pressing reads it as a fraction:
     * 60 becomes 0.6.
     */
    private int pressure = 60;

    public PneumaticPressBlockEntity(final BlockPos pos, final BlockState state) {
        this(ModBlockEntities.PNEUMATIC_PRESS.get(), pos, state, Config.PNEUMATIC_BUFFER.get());
    }

    /**
     * This constructor is for subclasses with their own type and buffer; cost(), drumTemperature()
     * and reportKind() are their hooks.
     */
    protected PneumaticPressBlockEntity(
            final BlockEntityType<?> type,
            final BlockPos pos, final BlockState state, final int buffer) {
        super(type, pos, state);
        machineEnergy(buffer);
    }

    /** The energy one pressing spends. */
    protected int cost() {
        return Config.PNEUMATIC_ENERGY_PER_PRESSING.get();
    }

    /** The temperature the pressing happens at: the cellar air at the press. */
    protected double drumTemperature() {
        return CellarAir.temperature(level, worldPosition);
    }

    /** The report kind this press declares. */
    protected int reportKind() {
        return CellarReportPayload.PNEUMATIC;
    }

    @Override
    public int capacity() {
        return Measure.PNEUMATIC;
    }

    public int pressure() {
        return pressure;
    }

    /** A pressing has happened and its must waits in the drum. */
    public boolean pressed() {
        return must != null && must.pressed();
    }

    /**
     * Fill refused once pressing has happened, and pressed must is never taken in.
     */
    @Override
    protected int pourMust(final Must poured, final int available, final Player player) {
        // Already-pressed must is refused whatever the drum holds. A pressed drum refuses all
        // further fill until it has been emptied.
        if (poured.pressed()) {
            say(player, "terroir.msg.cellar.press_no_juice");
            return 0;
        }
        if (pressed()) {
            say(player, "terroir.msg.cellar.press_busy");
            return 0;
        }
        // Takes only what fits: with 300 in a drum of 320 and 50 offered, 20 are taken.
        final int n = Math.min(available, capacity() - amount);
        if (n <= 0) {
            say(player, "terroir.msg.cellar.full");
            return 0;
        }
        // An empty drum adopts the poured must; otherwise it is mixed with the drum's must, given
        // both amounts.
        must = must == null ? poured : Cellar.mix(must, amount, poured, n);
        amount += n;
        return n;
    }

    /**
     * Press: spends the energy cost, presses at the set pressure, then hands the pressed must on
     * to the vessel below.
     */
    public boolean press(final Player player) {
        if (must == null) {
            say(player, "terroir.msg.cellar.empty");
            return false;
        }
        if (must.pressed()) {
            say(player, "terroir.msg.cellar.press_done");
            return false;
        }
        final int cost = cost();
        // Energy is spent only after the must checks pass, and a failed spend leaves the drum
        // untouched.
        if (!energy.spend(cost)) {
            say(player, "terroir.msg.cellar.no_energy", cost);
            return false;
        }
        // Read before pressing, since the pressed must replaces the one in the drum.
        final boolean wasFrozen = Cellar.frozen(must);
        final Cellar.Pressed p = Cellar.pressAt(must, pressure / 100.0, true, drumTemperature());
        if (wasFrozen && drumTemperature() > Cellar.ICE_PRESS_MAX) say(player, "terroir.msg.cellar.thawed");
        // The drum amount becomes the juice the yield gives.
        amount = Measure.juice(amount, p.yield());
        must = p.must();
        sound(SoundEvents.PISTON_EXTEND, 0.8f);
        // One press, one grant.
        Advance.grant(player, "press");
        handOn();
        changed();
        return true;
    }

    /**
     * Hand the pressed must to a steel tank or fermenter directly below. Whatever it cannot take
     * stays in the drum.
     */
    private void handOn() {
        // Only pressed must leaves, and only into a steel tank or fermenter directly below;
        // another press below never takes it.
        if (level == null || must == null || amount <= 0 || !must.pressed()) return;
        if (!(level.getBlockEntity(worldPosition.relative(Direction.DOWN))
                instanceof VesselBlockEntity below)) return;

        // The tank settles before it takes.
        if (!(below instanceof SteelTankBlockEntity) && !(below instanceof FermenterBlockEntity)) return;
        below.settle();
        final int moved = below.pourMust(must, amount, null);
        // Whatever the vessel below refuses stays in the drum for the next settle().
        if (moved <= 0) return;
        amount -= moved;
        // An emptied drum drops its must, so the next fill starts fresh.
        if (amount <= 0) { amount = 0; must = null; }
        below.changed();
    }

    /** Settling retries handing the pressed must on. */
    @Override
    public void settle() {
        // Every settle() retries the hand-on, so a drum left full drains once the vessel below has
        // room.
        handOn();
    }

    /**
     * The press's exit: pressed must can be drawn like from any vessel; nothing leaves before the
     * pressing.
     */
    @Override
    protected Drawn draw(final int max, final Player player) {
        if (must == null) { say(player, "terroir.msg.cellar.empty"); return null; }
        // Only pressed must leaves the drum.
        if (!must.pressed()) { say(player, "terroir.msg.cellar.pneumatic_first"); return null; }
        // Draws at most what is held, and the last draw clears the must.
        final int n = Math.min(max, amount);
        final Drawn drawn = new Drawn(must, null, n);
        amount -= n;
        if (amount <= 0) { must = null; amount = 0; }
        return drawn;
    }

    @Override
    public void act(final Player player, final int action, final int value) {
        if (action == CellarActionPayload.PRESSURE) {
            // The pressure is locked once the drum has been pressed.
            if (pressed()) {
                say(player, "terroir.msg.cellar.press_busy");
                return;
            }
            // The pressure moves in steps of 10, between 10 and 100.
            final int stepped = Math.round(value / 10f) * 10;
            // Rounded to the nearest 10, then clamped: 64 gives 60, 65 gives 70, 0 gives 10, 150
            // gives 100.
            pressure = Mth.clamp(stepped, Measure.PRESSURE_MIN, Measure.PRESSURE_MAX);
            changed();
        } else if (action == CellarActionPayload.TURN) {
            press(player);
        }
    }

    @Override
    protected int fill() {
        // 0 means empty, 1 means must waiting to be pressed, and 2 means pressed must waiting to
        // leave.
        return amount <= 0 ? 0 : pressed() ? 2 : 1;
    }

    // ---- the press report: a preview of the pressing before it happens --------------------------

    @Override
    public CellarReportPayload report() {
        int yield = 0;
        int bitter = 0;
        // The preview runs only before pressing, so afterwards yield and bitterness report 0. A
        // yield of 0.72 reports as 72.
        if (must != null && !must.pressed()) {
            final Cellar.Pressed preview = Cellar.pressAt(must, pressure / 100.0, true, drumTemperature());
            yield = (int) Math.round(preview.yield() * 100);
            bitter = preview.must().faults().bitter();
        }
        return new CellarReportPayload(worldPosition, reportKind(), amount, capacity(),
                Optional.ofNullable(must), Optional.empty(), today(),
                pressure, 0, yield, bitter, energy.stored(), cost());
    }

    @Override
    protected void saveMore(final CompoundTag tag) {
        tag.putInt("Pressure", pressure);
    }

    @Override
    protected void loadMore(final CompoundTag tag) {
        // A stored pressure is clamped back to 10..100, and a missing one restores the default of
        // 60.
        pressure = tag.contains("Pressure")
                ? Mth.clamp(tag.getInt("Pressure"), Measure.PRESSURE_MIN, Measure.PRESSURE_MAX)
                : 60;
    }
}
