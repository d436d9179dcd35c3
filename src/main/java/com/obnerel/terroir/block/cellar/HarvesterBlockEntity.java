package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.network.CellarActionPayload;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.VineReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The automated harvester. It looks along its facing at a row of trellises and vines, within the
 * configured reach, and on a redstone pulse (or when run by a player) picks every vine in the row
 * that is fruiting, ripe and unpicked — through {@link GrapevineBlock#pick} — one vine per energy
 * cost, until the row ends, the energy runs out or the store is full. The grapes go into the
 * machine's own store, from where they can be counted ({@link #count}) and taken ({@link #takeAll}).
 */
public class HarvesterBlockEntity extends VesselBlockEntity {
    /** Number of storage slots. */
    public static final int SLOTS = 9;

    /**
     * Slots are never null: they are filled with EMPTY in the constructor and again before every
     * load.
     */
    private final ItemStack[] store = new ItemStack[SLOTS];
    /**
     * Saved with the store, so a redstone signal still on after a reload is not taken as a new
     * rising edge.
     */
    private boolean powered;

    public HarvesterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HARVESTER.get(), pos, state);
        machineEnergy(Config.HARVESTER_BUFFER.get());
        Arrays.fill(store, ItemStack.EMPTY);
    }

    /** Nine full stacks. */
    @Override
    public int capacity() { return SLOTS * 64; }

    @Override
    public int amount() {
        int sum = 0;
        for (ItemStack s : store) sum += s.getCount();
        return sum;
    }

    public ItemStack stack(int slot) { return store[slot]; }

    public Direction facing() {
        return getBlockState().getValue(HarvesterBlock.FACING);
    }

    /** Redstone on/off — a rising edge runs the harvester once. */
    public void signal(boolean on) {
        // Only the off-to-on change runs the harvester; further "on" signals do nothing until an
        // "off" comes.
        if (on && !powered) {
            powered = true;
            setChanged();
            run(null);
        } else if (!on && powered) {
            powered = false;
            setChanged();
        }
    }

    /** The row in front of the harvester: trellis blocks in a line, the vines among them. */
    private List<BlockPos> row() {
        List<BlockPos> vines = new ArrayList<>();
        if (level == null) {
            return vines;
        }
        Direction dir = facing();
        int reach = Config.HARVESTER_REACH.get();
        BlockPos pos = worldPosition;
        // The row starts at the block in front. Bare trellises are passed over but don't stop the
        // walk, and any other block ends it early. A reach of 0 gives an empty row.
        for (int i = 0; i < reach; i++) {
            pos = pos.relative(dir);
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof GrapevineBlock) {
                vines.add(pos);
            } else if (!(state.getBlock() instanceof TrellisBlock)) {
                break; // anything else ends the row
            }
        }
        return vines;
    }

    /** Fruiting, unpicked and fully ripe. */
    private static boolean ripe(VineReport report, GrapevineBlockEntity vine) {
        // Only full ripeness counts; a vine at 0.99 is left on the row.
        return report.fruit() && !vine.harvested() && report.ripeness() >= 1.0;
    }

    /** The row as it stands: how many vines in reach are ready to be picked, and how many vines the
     *  row holds. */
    public int[] count() {
        // Off the server this returns { 0, 0 } without reading the row.
        if (level instanceof ServerLevel server) {
            VineCalendar.VineDate date = VineCalendar.now(level);
            int ripe = 0;
            List<BlockPos> vines = row();
            for (BlockPos pos : vines) {
                if (level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine
                        && ripe(vine.report(server, date), vine)) {
                    ripe++;
                }
            }
            return new int[] { ripe, vines.size() };
        }
        return new int[] { 0, 0 };
    }

    /** Free room for this stack's type, in matching and empty slots together. */
    private int room(ItemStack sample) {
        // An empty slot counts as a whole stack of the sample. Two empty slots plus one matching
        // slot at 40 of 64 give 64 + 64 + 24 = 152.
        int room = 0;
        for (ItemStack s : store) {
            if (s.isEmpty()) {
                room += sample.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(s, sample)) {
                room += s.getMaxStackSize() - s.getCount();
            }
        }
        return room;
    }

    /** Pile a stack in — top up matching slots first, empty slots after. */
    private void put(ItemStack stack) {
        // Works on a copy, so the caller's stack stays as it was.
        ItemStack rest = stack.copy();
        for (int i = 0; i < SLOTS && !rest.isEmpty(); i++) {
            if (!store[i].isEmpty() && ItemStack.isSameItemSameComponents(store[i], rest)) {
                int add = Math.min(rest.getCount(), store[i].getMaxStackSize() - store[i].getCount());
                store[i] = store[i].copyWithCount(store[i].getCount() + add);
                rest.shrink(add);
            }
        }
        // Empty slots are used only after matching slots are topped up. Whatever is left after
        // both passes is not kept, so callers check room first.
        for (int i = 0; i < SLOTS && !rest.isEmpty(); i++) {
            if (store[i].isEmpty()) {
                int add = Math.min(rest.getCount(), rest.getMaxStackSize());
                store[i] = rest.copyWithCount(add);
                rest.shrink(add);
            }
        }
    }

    /** One run: walk the row, picking until the energy is spent, the row runs out, or the store is
     *  full — whichever comes first. The outcome is reported to the player, if any. */
    public int run(Player player) {
        if (!(level instanceof ServerLevel server)) {
            return 0;
        }
        VineCalendar.VineDate date = VineCalendar.now(level);
        int cost = Config.HARVESTER_ENERGY_PER_VINE.get();
        int picked = 0;
        boolean noEnergy = false;
        boolean noRoom = false;
        boolean ripeSeen = false;
        for (BlockPos pos : row()) {
            if (!(level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine)) {
                continue;
            }
            VineReport report = vine.report(server, date);
            if (!ripe(report, vine)) {
                continue;
            }
            ripeSeen = true;
            // Only pick what the store is certain to hold
            ItemStack grapes = GrapevineBlock.grapesOf(vine, report, date, false);
            // Room is checked before energy, so a full store spends nothing.
            if (room(grapes) < grapes.getCount()) {
                noRoom = true;
                break;
            }
            if (!energy.spend(cost)) {
                noEnergy = true;
                break;
            }
            put(GrapevineBlock.pick(server, pos, vine, report, date, false));
            picked++;
        }
        if (picked > 0) {
            sound(SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, 0.7f);
            changed();
        }
        // A run that stopped early reports why it stopped, even if some vines were picked. It
        // reports "nothing" only when no ripe vine was seen. A ripe vine either gets picked or
        // breaks the loop with a flag set, so picked == 0 with ripeSeen always has noEnergy or
        // noRoom.
        if (picked == 0 || noEnergy || noRoom) {
            say(player,
                    !ripeSeen ? "terroir.msg.harvester.nothing"
                    : noEnergy ? "terroir.msg.cellar.no_energy" : "terroir.msg.harvester.full",
                    cost);
        } else {
            say(player, "terroir.msg.harvester.picked", picked);
        }
        return picked;
    }

    /** Empty the store into the player's inventory (drops what doesn't fit). */
    public int takeAll(Player player) {
        // Counted before emptying, so the total includes stacks that had to be dropped.
        int n = amount();
        for (int i = 0; i < SLOTS; i++) {
            if (!store[i].isEmpty()) {
                ItemStack s = store[i];
                store[i] = ItemStack.EMPTY;
                // What the inventory can't take is dropped at the player.
                if (!player.getInventory().add(s)) {
                    player.drop(s, false);
                }
            }
        }
        if (n > 0) {
            changed();
        }
        return n;
    }

    public List<ItemStack> contents() {
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack s : store) {
            if (!s.isEmpty()) {
                all.add(s);
            }
        }
        return all;
    }

    /** The store as pipes see it — extract only, no inserting. */
    public IItemHandler handler() {
        return new IItemHandler() {
            @Override
            public int getSlots() { return SLOTS; }

            @Override
            public ItemStack getStackInSlot(int slot) { return store[slot]; }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Takes at most what the slot holds. A simulated extract returns the same stack
                // but leaves the store alone.
                if (store[slot].isEmpty() || amount <= 0) {
                    return ItemStack.EMPTY;
                }
                int n = Math.min(amount, store[slot].getCount());
                ItemStack taken = store[slot].copyWithCount(n);
                if (!simulate) {
                    store[slot] = n >= store[slot].getCount() ? ItemStack.EMPTY
                            : store[slot].copyWithCount(store[slot].getCount() - n);
                    changed();
                }
                return taken;
            }

            @Override
            public int getSlotLimit(int slot) { return 64; }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) { return false; }
        };
    }

    @Override
    public void act(Player player, int action, int value) {
        // Other action codes are ignored.
        if (action == CellarActionPayload.HARVEST) {
            run(player);
        } else if (action == CellarActionPayload.TAKE) {
            takeAll(player);
        }
    }

    // The harvester holds grapes, not wine: nothing can be drawn from it.
    @Override
    protected Drawn draw(int amount, Player player) {
        say(player, "terroir.msg.line.no_pail");
        return null;
    }

    /** 1 while the store holds anything, 0 when empty. */
    @Override
    protected int fill() {
        return amount() > 0 ? 1 : 0;
    }

    /** Red if the first stored grapes with a known variety are a red variety. */
    @Override
    protected boolean red() {
        // The first slot with a known variety decides. An empty store, or grapes without a
        // variety, reads as not red.
        for (ItemStack s : store) {
            GrapeData data = GrapesItem.data(s);
            if (data != null && data.varietyOrNull() != null) {
                return data.varietyOrNull().red;
            }
        }
        return false;
    }

    @Override
    public CellarReportPayload report() {
        int[] row = count();
        return new CellarReportPayload(worldPosition, CellarReportPayload.HARVESTER,
                amount(), capacity(), Optional.empty(), Optional.empty(), today(),
                row[0], row[1], Config.HARVESTER_ENERGY_PER_VINE.get(), Config.HARVESTER_REACH.get(),
                energy.stored(), energy.getMaxEnergyStored());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        // Only non-empty stacks are written, so stacks close up on reload: a single stack in slot
        // 5 comes back in slot 0.
        for (ItemStack s : store) {
            if (!s.isEmpty()) {
                list.add(s.save(registries));
            }
        }
        tag.put("Store", list);
        tag.putBoolean("Powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Cleared first so slots absent from the tag end up empty; entries beyond SLOTS are
        // ignored.
        Arrays.fill(store, ItemStack.EMPTY);
        ListTag list = tag.getList("Store", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size() && i < SLOTS; i++) {
            store[i] = ItemStack.parseOptional(registries, list.getCompound(i));
        }
        powered = tag.getBoolean("Powered");
    }
}
