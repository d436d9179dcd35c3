// Stand-in for NeoForge's IEnergyStorage: a store of FE that others can push energy into.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** @return how much was (or, simulated, would be) accepted */
    int receiveEnergy(int toReceive, boolean simulate);

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
