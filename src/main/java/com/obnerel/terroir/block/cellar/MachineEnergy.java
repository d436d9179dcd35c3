package com.obnerel.terroir.block.cellar;

import net.neoforged.neoforge.energy.EnergyStorage;

/** A machine's FE store: it can be filled from outside, the machine spends from it, and it can't be extracted. */
public class MachineEnergy extends EnergyStorage {
    private final Runnable changed;

    public MachineEnergy(int capacity, Runnable changed) {
        // maxReceive equals capacity, so one transfer can fill the store. maxExtract 0 blocks
        // extraction as well.
        super(capacity, capacity, 0);
        this.changed = changed;
    }

    public int stored() {
        return energy;
    }

    /** Sets the stored energy, clamped to the capacity. */
    public void set(int stored) {
        // For example, set(-5) stores 0 and set(capacity + 10) stores capacity. This path does not
        // call changed.
        energy = Math.max(0, Math.min(capacity, stored));
    }

    /** Spends the whole amount, or nothing. @return whether it was spent */
    public boolean spend(int amount) {
        if (amount > energy) {
            return false;
        }
        energy -= amount;
        changed.run();
        return true;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int taken = super.receiveEnergy(toReceive, simulate);
        // Simulated or zero transfers don't call changed.
        if (taken > 0 && !simulate) {
            changed.run();
        }
        return taken;
    }

    @Override
    public boolean canExtract() {
        return false;
    }
}
