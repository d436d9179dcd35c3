/*
 * Holds crushed grapes or unpressed must, turns it into pressed juice over a fixed number of screw
 * turns, then lets it be drawn off. Grapes and must enter only while open() holds. turn counts up
 * and, on the last turn, hands the load to Cellar.pressAt with the current pressure and cellar
 * temperature, replacing must and shrinking amount by the yield. draw accepts only pressed must,
 * and emptying the press resets turns so it opens again. act changes pressure only before the
 * first turn, and report previews what pressing now would give.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.world.Advance;
import com.obnerel.terroir.world.CellarAir;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The basket press. Grapes or unpressed must go in, four turns of the screw press
 * the load, then the juice is drawn off.
 * Pressure is set in steps of 10, from 10 to 100%.
 */
public class BasketPressBlockEntity extends VesselBlockEntity {

    /**
     * Pressure percentage, 60 by default; divided by 100 before pressing, so 60 is passed as 0.6.
     */
    private int pressure = 60;
    private int turns;

    public BasketPressBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BASKET_PRESS.get(), pos, state);
    }

    @Override public int capacity() { return Measure.PRESS; }
    public int pressure() { return pressure; }
    public int turns() { return turns; }

    /** Takes grapes or must only before the first turn and while the load is unpressed. */
    private boolean open() {
        return turns == 0 && (must == null || !must.pressed());
    }

    @Override
    public int addGrapes(GrapeData grapes, int avail, boolean simulate) {
        // Grapes without a variety are refused, as is anything once turning has begun or the load
        // is pressed.
        if (grapes == null || grapes.varietyOrNull() == null || !open()) return 0;
        // each grape is 10 units of must
        int take = Math.min(avail, (capacity() - amount) / Measure.GRAPES);
        // Zero when the free room is smaller than one grape's worth of must.
        if (take <= 0) return 0;
        // A simulated call reports how many grapes would fit without changing anything.
        if (!simulate) {
            Must crushed = Cellar.crush(grapes, false);
            // The mix is given both volumes: the amount already held and the new grapes' share.
            must = must == null ? crushed : Cellar.mix(must, amount, crushed, take * Measure.GRAPES);
            amount += take * Measure.GRAPES;
            changed();
        }
        return take;
    }

    @Override
    protected int pourMust(Must in, int want, Player who) {
        if (in.pressed()) { say(who, "terroir.msg.cellar.press_no_juice"); return 0; }
        if (!open()) { say(who, "terroir.msg.cellar.press_busy"); return 0; }
        // Unpressed must is taken only up to the free room; for example, 300 offered with 120 free
        // takes 120.
        int room = capacity() - amount;
        int in_mb = Math.min(want, room);
        if (in_mb <= 0) { say(who, "terroir.msg.cellar.full"); return 0; }
        must = must == null ? in : Cellar.mix(must, amount, in, in_mb);
        amount += in_mb;
        return in_mb;
    }

    /** One turn of the screw; the fourth presses the load. */
    public boolean turn(Player who) {
        if (must == null) { say(who, "terroir.msg.cellar.empty"); return false; }
        if (must.pressed()) { say(who, "terroir.msg.cellar.press_done"); return false; }
        turns++;
        // Pitch climbs with each turn: 0.7, 0.8, 0.9 and 1.0 for turns one to four.
        sound(SoundEvents.WOODEN_TRAPDOOR_CLOSE, 0.6f + 0.1f * turns);
        // Once pressed, the check above refuses more turns, so turns stays at 4 until the press is
        // emptied.
        if (turns >= Measure.TURNS) {
            // Pressing uses the cellar temperature; a frozen load pressed above 2 degrees has thawed.
            boolean wasFrozen = Cellar.frozen(must);
            double degrees = CellarAir.temperature(level, worldPosition);
            Cellar.Pressed pressed = Cellar.pressAt(must, pressure / 100.0, false, degrees);
            if (wasFrozen && degrees > Cellar.ICE_PRESS_MAX) say(who, "terroir.msg.cellar.thawed");
            // The juice volume comes from the pre-press amount and the yield fraction.
            amount = Measure.juice(amount, pressed.yield());
            must = pressed.must();
            Advance.grant(who, "press");
        }
        changed();
        return true;
    }

    @Override
    protected Drawn draw(int want, Player who) {
        if (must == null) { say(who, "terroir.msg.cellar.empty"); return null; }
        if (!must.pressed()) { say(who, "terroir.msg.cellar.press_first"); return null; }
        // Draws at most what is held; the Drawn carries the pressed must and no wine.
        int out = Math.min(want, amount);
        Drawn poured = new Drawn(must, null, out);
        amount -= out;
        // Emptying the press resets turns, which reopens it for grapes and must.
        if (amount <= 0) { must = null; amount = 0; turns = 0; }
        return poured;
    }

    @Override
    public void act(Player who, int act, int arg) {
        // 2 sets the pressure, 3 turns the screw
        if (act == CellarActionPayload.PRESSURE) {
            if (turns > 0) {
                say(who, "terroir.msg.cellar.press_busy");
            } else {
                // Rounds to the nearest ten: arg 47 gives 50, arg 44 gives 40, and 105 gives 110
                // before it is clamped to the pressure range.
                int snapped = Math.round(arg / 10f) * 10;          // notches of 10
                pressure = Mth.clamp(snapped, Measure.PRESSURE_MIN, Measure.PRESSURE_MAX);
                changed();
            }
        } else if (act == CellarActionPayload.TURN) turn(who);
    }

    /**
     * 0 when empty, 1 for an unpressed load, and 2 for juice ready to draw.
     */
    @Override protected int fill() { return amount <= 0 ? 0 : must != null && must.pressed() ? 2 : 1; }

    @Override
    public CellarReportPayload report() {
        int proj = 0;
        int projBitter = 0;
        if (must != null && !must.pressed()) {
            // Projects pressing at the current pressure and temperature without changing the load;
            // a yield of 0.734 is shown as 73.
            var p = Cellar.pressAt(must, pressure / 100.0, false, CellarAir.temperature(level, worldPosition));
            proj = (int) Math.round(p.yield() * 100);
            projBitter = p.must().faults().bitter();
        }
        return new CellarReportPayload(worldPosition, CellarReportPayload.PRESS, amount, capacity(),
            Optional.ofNullable(must), Optional.empty(), today(), pressure, turns, proj, projBitter);
    }

    @Override
    protected void saveMore(CompoundTag tag) {
        tag.putInt("Pressure", pressure);
        tag.putInt("Turns", turns);
    }

    @Override
    protected void loadMore(CompoundTag tag) {
        // A missing key falls back to the default of 60, and a stored value is clamped to the
        // pressure range; a missing Turns reads as 0.
        pressure = tag.contains("Pressure") ? Mth.clamp(tag.getInt("Pressure"), Measure.PRESSURE_MIN, Measure.PRESSURE_MAX) : 60;
        turns = tag.getInt("Turns");
    }
}
