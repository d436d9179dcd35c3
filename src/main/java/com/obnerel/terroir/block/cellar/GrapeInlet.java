package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.vine.GrapeData;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The grape inlet for the crusher and the basket press: a one-slot item handler that accepts
 * stacks of {@link GrapesItem} and hands them to the machine ({@link VesselBlockEntity#addGrapes}).
 * That lets hoppers or pipes feed a machine without the player. Whatever the machine doesn't take
 * is handed back. Nothing can be extracted.
 */
public final class GrapeInlet implements IItemHandler {
    private final VesselBlockEntity vessel;

    public GrapeInlet(VesselBlockEntity vessel) {
        this.vessel = vessel;
    }

    /** Register the inlet for the crusher and the press, every side. */
    public static void register(RegisterCapabilitiesEvent event) {
        // The side is ignored, so every face gets the same inlet, and each query builds a fresh
        // one around the vessel.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.CRUSHER.get(),
                (CrusherBlockEntity vessel, Direction side) -> new GrapeInlet(vessel));
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.BASKET_PRESS.get(),
                (BasketPressBlockEntity vessel, Direction side) -> new GrapeInlet(vessel));
    }

    @Override
    public int getSlots() {
        return 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // The slot always reads empty, so pipes always see somewhere to insert.
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Stacks that fail isItemValid come back whole, so addGrapes never sees a stack without
        // grape data.
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        GrapeData grapes = GrapesItem.data(stack);
        // The simulate flag is passed through, so a simulated insert leaves the machine unchanged.
        int taken = vessel.addGrapes(grapes, stack.getCount(), simulate);
        if (taken <= 0) {
            return stack; // nothing moved — refuse the stack
        }
        // The untaken rest is returned; when everything was taken the copy has count 0 and is
        // empty.
        return stack.copyWithCount(stack.getCount() - taken);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return ItemStack.EMPTY; // insert only
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return stack.getItem() instanceof GrapesItem && GrapesItem.data(stack) != null;
    }
}
