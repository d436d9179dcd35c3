package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.cellar.Measure;
import com.obnerel.terroir.network.CellarActionPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The shared machinery of the bottle line machines: two input slots ({@link #A},
 * {@link #B}) and one output slot ({@link #OUT}).
 *
 * <p>{@link #work(Player)} brings a machine up to date; it runs before the contents
 * are shown, taken out, or touched by automation, and from {@link #settle()}.
 */
public abstract class BottleLineBlockEntity extends VesselBlockEntity {

    /**
     * These slot numbers are shared by the player side and the automation handler.
     */
    public static final int A = 0;
    public static final int B = 1;
    public static final int OUT = 2;

    protected ItemStack inA = ItemStack.EMPTY;
    protected ItemStack inB = ItemStack.EMPTY;
    protected ItemStack out = ItemStack.EMPTY;

    protected BottleLineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract boolean accepts(int slot, ItemStack stack);

    /** Where a shift-clicked stack goes: the first input slot that accepts it, or -1. */
    public int slotFor(ItemStack stack) {
        // A is tried before B, so a stack both accept goes to A.
        return accepts(A, stack) ? A : accepts(B, stack) ? B : -1;
    }

    /** Shows the machine's state to the player. */
    public void open(Player who) { show(who); }

    @Override
    public void act(Player who, int action, int arg) {
        // 8 takes out the finished output
        if (action == CellarActionPayload.TAKE) takeOut(who);
    }

    /** Tells the player about the machine; does nothing by default. */
    public void tell(Player who) {}

    /** Brings the machine up to date; the player may be null. */
    public abstract int work(Player player);

    @Override public int capacity() { return 0; }

    @Override protected int fill() { return out.isEmpty() ? 0 : 1; }
    @Override protected boolean red() { return false; }

    /** A line holds no liquid; the pail does nothing here. */
    @Override
    protected Drawn draw(int want, Player who) {
        say(who, "terroir.msg.line.no_pail");
        return null;
    }

    // ---- Slots

    public ItemStack stack(int slot) {
        // Any slot number other than A or B reads the output.
        return slot == A ? inA : slot == B ? inB : out;
    }

    protected void set(int slot, ItemStack s) {
        // Empty stacks are always stored as ItemStack.EMPTY.
        ItemStack kept = s.isEmpty() ? ItemStack.EMPTY : s;
        if (slot == A) inA = kept;
        else if (slot == B) inB = kept;
        else out = kept;
    }

    public int count(int slot) {
        return stack(slot).getCount();
    }

    public int insert(int slot, ItemStack in, boolean simulate) {
        if (slot != A && slot != B) return 0;               // the finished side takes nothing
        if (in.isEmpty() || !accepts(slot, in)) return 0;
        ItemStack held = stack(slot);
        // Only the same item with the same components can join a held stack.
        if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, in)) return 0;
        int room = in.getMaxStackSize() - held.getCount();
        int take = Math.min(room, in.getCount());
        if (take <= 0) return 0;
        if (!simulate) {
            set(slot, held.isEmpty() ? in.copyWithCount(take) : held.copyWithCount(held.getCount() + take));
            changed();
        }
        return take;
    }

    public ItemStack extract(int want, boolean simulate) {
        if (out.isEmpty() || want <= 0) return ItemStack.EMPTY;
        int take = Math.min(want, out.getCount());
        ItemStack pulled = out.copyWithCount(take);
        if (!simulate) {
            out = take >= out.getCount() ? ItemStack.EMPTY : out.copyWithCount(out.getCount() - take);
            changed();
        }
        return pulled;
    }

    /** Adds a finished item to the output. */
    protected void deliver(ItemStack made) {
        // There is no room check here; callers are expected to check room() first, or the count
        // can pass the stack limit.
        out = out.isEmpty() ? made : out.copyWithCount(out.getCount() + made.getCount());
    }

    /** How many more of this would fit in the finished side. */
    protected int room(ItemStack made) {
        // An empty output can take a full stack of the made item.
        if (out.isEmpty()) return made.getMaxStackSize();
        return ItemStack.isSameItemSameComponents(out, made) ? out.getMaxStackSize() - out.getCount() : 0;
    }

    /** Runs pending work, then hands the whole output to the player. */
    public int takeOut(Player who) {
        work(who);                                          // a bottle that finished while they were away is theirs now
        int had = out.getCount();
        if (had <= 0) return 0;
        ItemStack all = out;
        out = ItemStack.EMPTY;
        // Whatever the inventory can't take is dropped at the player.
        if (!who.getInventory().add(all)) who.drop(all, false);
        changed();
        return had;
    }

    /** Every non-empty slot. */
    public List<ItemStack> contents() {
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack s : new ItemStack[] {inA, inB, out}) if (!s.isEmpty()) all.add(s);
        return all;
    }

    public int signal() {
        // An empty output uses 1 as the maximum, so the signal is computed from count 0 over 1.
        return Measure.signal(out.getCount(), out.isEmpty() ? 1 : out.getMaxStackSize());
    }

    /** Catches the machine up before showing it. */
    @Override
    public void show(Player who) {
        work(who);
        super.show(who);
    }

    /** Catches the machine up without a player. */
    @Override public void settle() { work(null); }

    // ---- Automation ---------------------------------------------------------------

    public IItemHandler handler(Direction side) {
        // Each call makes a fresh handler bound to the asking side.
        return new Handler(this, side);
    }

    private static final class Handler implements IItemHandler {
        private final BottleLineBlockEntity machine;
        private final Direction side;

        Handler(BottleLineBlockEntity machine, Direction side) {
            this.machine = machine;
            this.side = side;
        }

        /** Runs the machine's pending work on the server side. */
        private void catchUp() {
            // Work runs only on the server, and only once the machine is in a level.
            if (machine.level != null && !machine.level.isClientSide) machine.work(null);
        }

        @Override public int getSlots() { return 3; }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // Only reading the output catches up; the inputs are returned as they stand.
            if (slot == OUT) catchUp();
            return machine.stack(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The bottom face and the output slot take nothing, so the whole stack comes back.
            if (side == Direction.DOWN || slot == OUT) return stack;
            int took = machine.insert(slot, stack, simulate);
            if (took <= 0) return stack;
            // A simulated insert never runs the machine.
            if (!simulate) catchUp();
            return stack.copyWithCount(stack.getCount() - took);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Output leaves only through the bottom, or when no side is given.
            if (slot != OUT || (side != null && side != Direction.DOWN)) return ItemStack.EMPTY;
            catchUp();
            return machine.extract(amount, simulate);
        }

        /**
         * Automation sees the output capped at 16 and each input at 64.
         */
        @Override public int getSlotLimit(int slot) { return slot == OUT ? 16 : 64; }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return side != Direction.DOWN && (slot == A || slot == B) && machine.accepts(slot, stack);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // Empty slots are not written; loading treats a missing key as empty.
        if (!inA.isEmpty()) tag.put("SlotA", inA.save(reg));
        if (!inB.isEmpty()) tag.put("SlotB", inB.save(reg));
        if (!out.isEmpty()) tag.put("Out", out.save(reg));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        inA = tag.contains("SlotA") ? ItemStack.parseOptional(reg, tag.getCompound("SlotA")) : ItemStack.EMPTY;
        inB = tag.contains("SlotB") ? ItemStack.parseOptional(reg, tag.getCompound("SlotB")) : ItemStack.EMPTY;
        out = tag.contains("Out") ? ItemStack.parseOptional(reg, tag.getCompound("Out")) : ItemStack.EMPTY;
    }
}
