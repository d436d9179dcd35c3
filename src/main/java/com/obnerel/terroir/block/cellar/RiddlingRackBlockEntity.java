package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Riddling;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The riddling rack's store: the bottles it holds, the day they went in and the turns they have
 * had since.
 */
public class RiddlingRackBlockEntity extends BlockEntity {
    /** The bottles in the rack, one stack, up to 12. */
    private ItemStack bottles = ItemStack.EMPTY;
    /** The calendar day the bottles went in. */
    private int since;
    /** The turns given since loading. */
    private int turns;
    /** The calendar day of the last turn, or -1. */
    private int lastTurn = -1;

    public RiddlingRackBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.RIDDLING_RACK.get(), pos, state);
    }

    /** Today as a day count on the vine calendar. */
    public int today() {
        // Both since and lastTurn are stamped with this count.
        final VineCalendar.VineDate d = VineCalendar.now(level);
        return Wine.day(d.year(), d.day());
    }

    public ItemStack bottles() {
        return bottles;
    }

    public int count() {
        return bottles.getCount();
    }

    public int turns() {
        return turns;
    }

    public int leesDays() {
        // Days on the lees count from the loading day stamped in since.
        return Riddling.leesDays(since, today());
    }

    /** Whether the bottles are ready to be disgorged. */
    public boolean ready() {
        return !bottles.isEmpty() && Riddling.ready(leesDays(), turns);
    }

    public static boolean accepts(final ItemStack stack) {
        return stack.getItem() instanceof WineBottleItem
                && WineBottleItem.wine(stack) != null
                && Cellar.canSparkle(WineBottleItem.wine(stack));
    }

    /** Load up to 12 bottles from a stack into an empty rack, shrinking the source. Returns the
     * count taken. */
    public int load(final ItemStack source) {
        if (!bottles.isEmpty() || !accepts(source)) return 0;
        // At most 12 bottles are taken; the rest stay in the source stack.
        final int n = Math.min(source.getCount(), Riddling.CAPACITY);
        bottles = source.copyWithCount(n);
        source.shrink(n);
        since = today(); // the lees clock starts now
        // A fresh batch starts with no turns and no turn day.
        turns = 0;
        lastTurn = -1;
        changed();
        return n;
    }

    /** One riddling turn, if one is allowed today. */
    public boolean turn() {
        // Riddling.canTurn decides from the turn count and the last turn day; lastTurn is -1
        // before the first turn.
        if (bottles.isEmpty() || !Riddling.canTurn(turns, lastTurn, today())) return false;
        turns++;
        lastTurn = today();
        changed();
        return true;
    }

    /**
     * Take all the bottles out: disgorged if they are ready, unchanged otherwise. Returns EMPTY when
     * the rack is bare, and reports through the array whether the bottles were disgorged.
     */
    public ItemStack take(final boolean[] disgorged) {
        if (bottles.isEmpty()) return ItemStack.EMPTY;
        final ItemStack one = bottles;
        // Read before the rack is cleared, since readiness depends on the bottles and turns.
        final boolean ready = ready();
        ItemStack out = one;
        if (ready) {
            final Wine wine = WineBottleItem.wine(one);
            // Disgorging works on a copy, with the wine replaced by the disgorged wine for its
            // days on the lees.
            out = one.copy();
            out.set(ModComponents.WINE.get(), Riddling.disgorge(wine, leesDays()));
        }
        // The flag array may be null or empty, and then nothing is reported.
        if (disgorged != null && disgorged.length > 0) disgorged[0] = ready;
        bottles = ItemStack.EMPTY;
        turns = 0;
        lastTurn = -1;
        changed();
        return out;
    }

    /** The block-state value: 0 empty, 1 loaded, 2 ready. */
    public int fill() {
        if (bottles.isEmpty()) return 0;
        return ready() ? 2 : 1;
    }

    public void refresh() {
        // Forces a block-state check: readiness moves with the date, and FILL only follows it when
        // changed() runs.
        changed();
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            final BlockState state = getBlockState();
            final BlockState updated = state.setValue(RiddlingRackBlock.FILL, fill());
            // Set only on a real change, with flag 3 so neighbours and clients are updated.
            if (updated != state) level.setBlock(worldPosition, updated, 3);
        }
    }

    // ---- persistence ---------------------------------------------------------------------------

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider r) {
        super.saveAdditional(tag, r);
        // Since, turns and last turn are saved only with bottles, so an empty rack saves nothing
        // of its own.
        if (!bottles.isEmpty()) {
            tag.put("Bottles", bottles.save(r));
            tag.putInt("Since", since);
            tag.putInt("Turns", turns);
            tag.putInt("LastTurn", lastTurn);
        }
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider r) {
        super.loadAdditional(tag, r);
        bottles = tag.contains("Bottles") ? ItemStack.parse(r, tag.get("Bottles")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
        since = tag.getInt("Since");
        turns = tag.getInt("Turns");
        // A missing LastTurn reads as -1, meaning no turn yet; missing Since and Turns read as 0.
        lastTurn = tag.contains("LastTurn") ? tag.getInt("LastTurn") : -1;
    }
}
