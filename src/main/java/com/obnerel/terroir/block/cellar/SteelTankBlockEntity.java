package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Machine;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Vessel;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.world.CellarAir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cuve inox contrôlée : doit être réglée. C'est plus cher (la machine demande
 * un réservoir d'énergie), mais on fermente en toute saison à la température
 * choisie.
 */
public class SteelTankBlockEntity extends FermenterBlockEntity {

    /** Borne basse du réglage, passée à {@link Machine#clampTarget}. */
    public static final int MIN_TARGET = Machine.TANK_MIN;
    /** Borne haute du réglage, passée à {@link Machine#clampTarget}. */
    public static final int MAX_TARGET = Machine.TANK_MAX;

    /**
     * Kept in tenths of a degree, so 160 means 16.0 °C. It is also the value used when a save has
     * no Target.
     */
    private int target = 160; // tenu à 16.0 °C

    public SteelTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STEEL_TANK.get(), pos, state);
        // The buffer is created here, before loading runs, because loadAdditional restores Energy
        // only when a buffer already exists.
        machineEnergy(Config.STEEL_TANK_BUFFER.get());
    }

    @Override
    public int capacity() {
        return Measure.STEEL_TANK;
    }

    @Override
    protected int kind() {
        return CellarReportPayload.TANK;
    }

    public int target() {
        return target;
    }

    @Override
    protected double idleTemperature() {
        return target / 10.0; // le tank, c'est son propre thermomètre
    }

    @Override
    protected Wine standing(Wine finished, int days) {
        return Cellar.age(finished, Vessel.STEEL, days, true);
    }

    /** Coût du départ, au seul reglage courant — pour le réservoir, et l'écran. */
    public int startCost() {
        // With no level yet, ambient is taken equal to the target, so there is no gap to cool
        // across. With target 160, both are 16.0.
        double ambient = level == null ? target / 10.0
                : CellarAir.temperature(level, worldPosition);
        return Machine.coolingEnergy(ambient, target / 10.0, Cellar.fermentDays(target / 10.0),
                Config.STEEL_TANK_ENERGY_PER_DAY.get(), Config.STEEL_TANK_ENERGY_PER_DEGREE_DAY.get());
    }

    @Override
    protected boolean pitch(Player player) {
        // Le départ se paie d'un coup sur le réservoir : sans assez d'énergie, rien ne démarre.
        int cost = startCost();
        // The whole cost is charged at once. If spend refuses, the start is refused and the player
        // is told the cost.
        if (!energy.spend(cost)) {
            say(player, "terroir.msg.cellar.no_energy", cost);
            return false;
        }
        // Fermentation starts at the set temperature, in the same tenths as target.
        temp = target;
        return true;
    }

    @Override
    protected int pourMust(Must poured, int available, Player player) {
        if (!poured.pressed()) { // un tank ne reçoit que du must pressé
            say(player, "terroir.msg.cellar.tank_no_mash");
            return 0;
        }
        return super.pourMust(poured, available, player);
    }

    @Override
    public void act(Player player, int action, int value) {
        // Action 7 sets the temperature. Settling first makes fermenting() reflect the elapsed
        // days, and a running batch keeps its temperature.
        if (action == CellarActionPayload.TARGET) { // réglage de la température
            settle();
            if (fermenting()) {
                say(player, "terroir.msg.cellar.fermenting"); // la température se tient
                return;
            }
            target = Machine.clampTarget(value, MIN_TARGET, MAX_TARGET);
            changed();
            return;
        }
        super.act(player, action, value);
    }

    @Override
    public CellarReportPayload report() {
        // The payload is rebuilt field by field. Only the last two change: the energy stored, then
        // either the start cost or the buffer capacity.
        CellarReportPayload r = super.report();
        // Au repos, le widget annonce le coût du départ au reglage courant —
        // référence utile que le réservoir soit plein ou non.
        return new CellarReportPayload(r.pos(), r.kind(), r.amount(), r.capacity(),
                r.must(), r.wine(), r.today(), r.a(), r.b(), r.c(), r.d(),
                energy.stored(), r.a() == 0 ? startCost() : energy.getMaxEnergyStored());
    }

    @Override
    protected void saveMore(CompoundTag tag) {
        super.saveMore(tag);
        tag.putInt("Target", target);
    }

    @Override
    protected void loadMore(CompoundTag tag) {
        super.loadMore(tag);
        // A stored Target goes through the same clamp as action 7. A missing one falls back to
        // 160.
        target = tag.contains("Target")
                ? Machine.clampTarget(tag.getInt("Target"), MIN_TARGET, MAX_TARGET) : 160;
    }
}
