package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The palletiser. A <b>terminal</b> machine: filled cartons go in, each one spending energy, and
 * the cartons come out closed into a pallet on the exit face — there is nothing downstream.
 *
 * <p>A carton is only taken when there is room in the throat and enough energy for it; a full
 * throat closes its pallet as soon as the exit face is free.
 */
public class PalletiserBlockEntity extends VesselBlockEntity {

    /**
     * The energy buffer size comes from config; each carton then draws
     * Config.PALLETISER_ENERGY_PER_CARTON from it.
     */
    public PalletiserBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.PALLETISER.get(), pos, state);
        machineEnergy(Config.PALLETISER_BUFFER.get());
    }

    /** The throat — the cartons waiting to be closed into a pallet. */
    private final List<ItemStack> cartons = new ArrayList<>();

    /** The finished pallet on the exit face, until someone takes it. */
    private ItemStack out = ItemStack.EMPTY;

    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int NO_ENERGY = 2;
    /** The throat is full and the exit face holds a pallet nobody has taken. */
    public static final int BLOCKED = 3;

    @Override
    public int capacity() {
        // The throat holds 60 cartons. Every entry in the list is a single carton, so the amount
        // is the list size.
        return Bottling.PALLET;
    }

    @Override
    public int amount() {
        return cartons.size();
    }

    public ItemStack out() {
        return out;
    }

    /** A filled carton: a carton item whose container holds something. */
    public static boolean filledCarton(final ItemStack stack) {
        // A carton with no container component counts as empty and is refused.
        if (!stack.is(ModBlocks.CARTON_ITEM.get())) return false;
        final ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER,
                ItemContainerContents.EMPTY);
        return contents.nonEmptyStream().findAny().isPresent();
    }

    /** Whether this carton would be accepted right now. */
    public boolean canTake(final ItemStack stack) {
        // The full per-carton cost must already be stored, so a partial buffer takes nothing. A
        // throat at 60 refuses until close() empties it.
        if (!filledCarton(stack) || cartons.size() >= capacity()) return false;
        return energy.stored() >= Config.PALLETISER_ENERGY_PER_CARTON.get();
    }

    /** Take one carton from a stack; the stack itself is never shrunk here. */
    public boolean take(final ItemStack stack, final boolean simulate) {
        if (!canTake(stack)) return false;
        if (!simulate) {
            // Energy is spent only on a real take; a simulated one checks the same rules and
            // changes nothing. The carton is copied at count 1, so the caller shrinks its own
            // stack.
            energy.spend(Config.PALLETISER_ENERGY_PER_CARTON.get());
            cartons.add(stack.copyWithCount(1));
            sound(SoundEvents.WOOD_PLACE, 0.8f);
            // This runs after the add, so the 60th carton closes the pallet at once if the exit
            // face is free. Otherwise the throat stays full and status() reads BLOCKED.
            complete();
            changed();
        }
        return true;
    }

    /** A full throat closes its pallet. */
    private void complete() {
        if (cartons.size() >= capacity()) close();
    }

    /**
     * Close the cartons in the throat into a pallet on the exit face. Needs at least one carton and
     * a free exit face.
     *
     * @return whether a pallet was closed
     */
    public boolean close() {
        // A manual close can seal a partial throat, but never an empty one, and never while a
        // pallet still sits on the exit face.
        if (cartons.isEmpty() || !out.isEmpty()) return false;
        final ItemStack pallet = new ItemStack(ModBlocks.PALLET_ITEM.get());
        // The pallet is built from the throat before the throat is cleared.
        pallet.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(cartons));
        // A stack size of 1 keeps each pallet, with its own contents, in a slot of its own.
        pallet.set(DataComponents.MAX_STACK_SIZE, 1);
        out = pallet;
        cartons.clear();
        sound(SoundEvents.CHEST_CLOSE, 0.7f);
        changed();
        return true;
    }

    public int status() {
        // Only a full throat behind an untaken pallet is BLOCKED. A waiting pallet with a partial
        // throat still reads LOADING, since cartons are still taken, unless the buffer is below the
        // per-carton cost, which reads NO_ENERGY.
        if (!out.isEmpty() && cartons.size() >= capacity()) return BLOCKED;
        if (energy.stored() < Config.PALLETISER_ENERGY_PER_CARTON.get()) return NO_ENERGY;
        if (cartons.isEmpty()) return IDLE;
        return LOADING;
    }

    /** Hand the pallet to the player, dropping it if the inventory is full. */
    public boolean takeOut(final Player player) {
        if (out.isEmpty()) return false;
        final ItemStack pallet = out;
        // The exit face is cleared before complete(), which refuses to close while out holds
        // anything.
        out = ItemStack.EMPTY;
        // Whatever the inventory refuses is dropped at the player.
        if (!player.getInventory().add(pallet)) player.drop(pallet, false);
        complete(); // a full throat was waiting on the exit face: it closes the next pallet now
        changed();
        return true;
    }

    /** Take the pallet out for automation. */
    private ItemStack extract(final boolean simulate) {
        if (out.isEmpty()) return ItemStack.EMPTY;
        final ItemStack pallet = out;
        // A simulated extract returns a copy of the pallet and leaves it in place.
        if (!simulate) {
            out = ItemStack.EMPTY;
            complete();
            changed();
        }
        return simulate ? pallet.copy() : pallet;
    }

    // ---- tooltip ---------------------------------------------------------------------------------

    public List<ItemStack> contents() {
        final List<ItemStack> all = new ArrayList<>();
        for (final ItemStack s : cartons) all.add(s.copy());
        if (!out.isEmpty()) all.add(out);
        return all;
    }

    public int signal() {
        // A waiting pallet gives the full signal of 15; otherwise the signal follows the throat's
        // fill out of 60.
        return out.isEmpty() ? Measure.signal(cartons.size(), capacity()) : 15;
    }

    // ---- access: cartons in from any side but below, the pallet out from below -------------------

    public IItemHandler handler(final Direction side) {
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return 2; // 0 = the throat, 1 = the pallet on the exit face
            }

            @Override
            public ItemStack getStackInSlot(final int slot) {
                return slot == 1 ? out : ItemStack.EMPTY; // the throat is a sink: nothing to read back
            }

            @Override
            public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
                // Cartons enter only slot 0 and never from below, one carton per call whatever the
                // stack size.
                if (slot != 0 || side == Direction.DOWN || stack.isEmpty()) return stack;
                if (!take(stack, simulate)) return stack;
                // take() never shrinks, so the remainder is built here: a stack of 5 leaves 4.
                return stack.copyWithCount(stack.getCount() - 1);
            }

            @Override
            public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
                if (slot != 1 || amount <= 0) return ItemStack.EMPTY;
                // A null side is unsided access and may extract; of the faces, only DOWN gives the
                // pallet out.
                if (side != null && side != Direction.DOWN) return ItemStack.EMPTY;
                return extract(simulate);
            }

            @Override
            public int getSlotLimit(final int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(final int slot, final ItemStack stack) {
                return slot == 0 && side != Direction.DOWN && filledCarton(stack);
            }
        };
    }

    @Override
    public void act(final Player player, final int action, final int value) {
        // Action 8 hands the pallet to the player. Action 10 asks for a manual close, which speaks
        // only when it fails.
        if (action == CellarActionPayload.TAKE) {
            takeOut(player);
        } else if (action == CellarActionPayload.FINISH && !close()) {
            say(player, "terroir.msg.palletiser.cannot_close");
        }
    }

    // ---- the generic vessel contract: the palletiser is a terminal (there is nothing behind) -----

    @Override
    protected Drawn draw(final int max, final Player player) {
        // Nothing can be drawn from a terminal; null means no draw.
        say(player, "terroir.msg.line.no_pail");
        return null;
    }

    @Override
    protected int fill() {
        // 0 means empty, 1 means cartons in the throat, and 2 means a pallet waiting on the exit
        // face.
        return !out.isEmpty() ? 2 : cartons.isEmpty() ? 0 : 1;
    }

    @Override
    protected boolean red() {
        return false;
    }

    // ---- the report: the carton count shares the amount pane ------------------------------------

    @Override
    public CellarReportPayload report() {
        // The report fields are positional and shared across kinds. Here the pallet flag, the
        // per-carton energy and the status fill the slots the press (kind 8) uses for pressure,
        // yield and bitterness.
        return new CellarReportPayload(worldPosition, CellarReportPayload.PALLETISER,
                amount(), capacity(),
                Optional.empty(), Optional.empty(), today(),
                out.isEmpty() ? 0 : 1, 0, Config.PALLETISER_ENERGY_PER_CARTON.get(),
                status(), energy.stored(), energy.getMaxEnergyStored());
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider r) {
        super.saveAdditional(tag, r);
        final ListTag list = new ListTag();
        for (final ItemStack s : cartons) list.add(s.save(r));
        tag.put("Cartons", list);
        // No "Out" key means no pallet; loading reads the missing key back as EMPTY.
        if (!out.isEmpty()) tag.put("Out", out.save(r));
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider r) {
        super.loadAdditional(tag, r);
        // Cleared first, so loading into a live entity replaces the throat instead of appending to
        // it.
        cartons.clear();
        final ListTag list = tag.getList("Cartons", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            final ItemStack s = ItemStack.parseOptional(r, list.getCompound(i));
            // Entries that parse to an empty stack are dropped rather than counted as cartons.
            if (!s.isEmpty()) cartons.add(s);
        }
        out = tag.contains("Out") ? ItemStack.parseOptional(r, tag.getCompound("Out")) : ItemStack.EMPTY;
    }
}
