/*
 * Holds a list of stacks for a carton or pallet pack, with its kind and capacity read from the
 * current block. insert and takeAll change the list in play. Both end in changed, which marks the
 * entity dirty and, on the server, sets the block's FILL to 0 when empty, 1 when partly filled and
 * 2 when full. The list travels as a CONTAINER component on the item form and as an "Items" tag in
 * saved data. applyImplicitComponents and loadAdditional each clear the list before copying in the
 * non-empty stacks.
 */
package com.obnerel.terroir.block.cellar;

import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlockEntities;
import com.obnerel.terroir.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The pack block's store: filled bottles (carton) or non-empty cartons (pallet), held like a container.
 * Keeps its contents when broken and placed again, via item components.
 */
public class PackBlockEntity extends BlockEntity {
    private final List<ItemStack> stacks = new ArrayList<>();

    public PackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PACK.get(), pos, state);
    }

    public PackBlock.Kind kind() {
        // Falls back to CARTON when the block is not a PackBlock.
        return getBlockState().getBlock() instanceof PackBlock pack ? pack.kind() : PackBlock.Kind.CARTON;
    }

    public int capacity() {
        return kind().capacity();
    }

    public int count() {
        // Capacity is counted in items, not stacks, so this sums the stack sizes.
        int sum = 0;
        for (ItemStack s : stacks) {
            sum += s.getCount();
        }
        return sum;
    }

    public List<ItemStack> contents() {
        // Callers get copies, so changing them doesn't touch the stored stacks.
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : stacks) {
            copy.add(s.copy());
        }
        return copy;
    }

    /** A carton takes only bottles holding wine; a pallet takes only non-empty cartons. */
    public boolean accepts(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return switch (kind()) {
            case CARTON -> stack.getItem() instanceof WineBottleItem && WineBottleItem.wine(stack) != null;
            // A carton qualifies only if its container component holds at least one non-empty
            // stack; a missing component is treated as empty.
            case PALLET -> stack.is(ModBlocks.CARTON_ITEM.get())
                    && stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                            .nonEmptyStream().findAny().isPresent();
        };
    }

    /** Moves up to max items from source, within the remaining capacity. @return how many went in */
    public int insert(ItemStack source, int max) {
        if (!accepts(source)) {
            return 0;
        }
        // n is limited by max, the source count and the free room; for example, capacity 12, count
        // 10, source 5 and max 64 give n equal to 2.
        int n = Math.min(Math.min(max, source.getCount()), capacity() - count());
        int left = n;
        for (ItemStack s : stacks) {
            if (left <= 0) {
                break;
            }
            // The first pass tops up matching stacks (same item and components) to their max stack
            // size.
            if (ItemStack.isSameItemSameComponents(s, source) && s.getCount() < s.getMaxStackSize()) {
                int add = Math.min(left, s.getMaxStackSize() - s.getCount());
                s.grow(add);
                left -= add;
            }
        }
        // What is left goes into new stacks, each no larger than the source's max stack size.
        while (left > 0) {
            int add = Math.min(left, source.getMaxStackSize());
            stacks.add(source.copyWithCount(add));
            left -= add;
        }
        // The source shrinks only after copyWithCount has read it, so the new stacks copy its
        // components while its count is still whole.
        source.shrink(n);
        if (n > 0) {
            changed();
        }
        return n;
    }

    /** Empties the pack into the player's inventory, dropping what doesn't fit. @return how many came out */
    public int takeAll(Player player) {
        int n = count();
        for (ItemStack s : stacks) {
            // Inventory.add shrinks s by what it takes and returns false when some is left, and
            // only that remainder is dropped.
            if (!player.getInventory().add(s)) {
                player.drop(s, false);
            }
        }
        stacks.clear();
        // n was counted before the clear, so it reports what came out, including any dropped
        // items.
        changed();
        return n;
    }

    public int fill() {
        int n = count();
        // For example, with a capacity of 12, a count of 0 gives 0, 5 gives 1, and 12 or more
        // gives 2.
        return n <= 0 ? 0 : n >= capacity() ? 2 : 1;
    }

    private void changed() {
        setChanged();
        // Only the server changes the block. setBlock runs only when the FILL value actually
        // differs, since setValue returns the same state when the value is unchanged.
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            BlockState now = state.setValue(PackBlock.FILL, fill());
            if (now != state) {
                level.setBlock(worldPosition, now, Block.UPDATE_ALL);
            }
        }
    }

    // --- contents travel with the item form as a container component ---

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (!stacks.isEmpty()) {
            // An empty pack adds no components, so empty packs keep their default stacking.
            builder.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stacks));
            // a filled pack doesn't stack
            builder.set(DataComponents.MAX_STACK_SIZE, 1);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // Clearing first means a placed item's contents replace any earlier list instead of adding
        // to it; changed then sets FILL on the server.
        stacks.clear();
        input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItems()
                .forEach(s -> stacks.add(s.copy()));
        if (level != null && !level.isClientSide) {
            changed();
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // The Items tag is removed from the data written onto the item, because the contents
        // already travel in the CONTAINER component.
        tag.remove("Items");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!stacks.isEmpty()) {
            // An empty list writes no Items tag, and a failed encode is skipped without error.
            ItemContainerContents.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE),
                            ItemContainerContents.fromItems(stacks))
                    .result().ifPresent(t -> tag.put("Items", t));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stacks.clear();
        // Without an Items tag the pack loads empty, and a failed parse also leaves it empty.
        if (tag.contains("Items")) {
            ItemContainerContents.CODEC
                    .parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("Items"))
                    .result()
                    .ifPresent(c -> c.nonEmptyItems().forEach(s -> stacks.add(s.copy())));
        }
    }
}
