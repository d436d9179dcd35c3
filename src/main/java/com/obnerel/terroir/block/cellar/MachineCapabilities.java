/*
 * Attaches the cellar machines to NeoForge's capability lookup when RegisterCapabilitiesEvent
 * fires, so register has to be subscribed to that event. Each call maps a block entity type to a
 * lambda, and the lookup runs that lambda with the machine and the queried side. The energy
 * lambdas ignore the side and return the machine's own store, so all faces share one buffer. The
 * steel tank, pneumatic press and cold press get only energy, while the other machines also expose
 * items.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.registry.ModBlockEntities;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers the FE and item capabilities for the machines: energy on every machine, and item handlers
 * on the palletiser, harvester, destemmer (its grape inlet), cartoner, filler and labeller.
 */
public final class MachineCapabilities {
    /**
     * The private constructor means the class is never instantiated; only the static register is
     * used.
     */
    private MachineCapabilities() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.DESTEMMER.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.STEEL_TANK.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.PNEUMATIC_PRESS.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.PALLETISER.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.HARVESTER.get(),
                (machine, side) -> machine.energy());
        // The palletiser's handler is chosen with the queried side passed through.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.PALLETISER.get(),
                (machine, side) -> machine.handler(side));
        // The harvester's handler ignores the side, so every face gets the same handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.HARVESTER.get(),
                (machine, side) -> machine.handler());
        // A new GrapeInlet is built around the destemmer on each query, whatever the side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.DESTEMMER.get(),
                (machine, side) -> new GrapeInlet(machine));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.FILLER.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.LABELLER.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.COLD_PRESS.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.CARTONER.get(),
                (machine, side) -> machine.energy());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.CARTONER.get(),
                (machine, side) -> machine.handler(side));
        // The filler, cartoner and labeller pass the side on to handler, like the palletiser.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.FILLER.get(),
                (machine, side) -> machine.handler(side));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.LABELLER.get(),
                (machine, side) -> machine.handler(side));
    }
}
