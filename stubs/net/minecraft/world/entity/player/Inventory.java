// Stand-in for Minecraft's Inventory: a player's 36 main slots and the off hand (no armor).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> offhand = slots(1);
    /** The hotbar slot (0 to 8) that is the main hand. */
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int size) {
        // Fixed size, never null, like the game's NonNullList.
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + offhand.size();
    }

    /** Slots 0 to 35 are the main slots (0 to 8 the hotbar), 36 the off hand. */
    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
        } else {
            offhand.set(slot - items.size(), stack);
        }
    }

    /**
     * Puts the stack away as the game does: onto matching stacks (main hand, off hand, then
     * the main slots), then into the first free main slot. What is taken leaves the given stack;
     * true when all of it found room.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) {
                slot = getFreeSlot();
            }
            if (slot < 0) {
                break;
            }
            ItemStack here = getItem(slot);
            if (here.isEmpty()) {
                here = stack.copyWithCount(0);
                setItem(slot, here);
            }
            int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
            here.grow(moved);
            stack.shrink(moved);
        }
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) {
            stack.shrink(stack.getCount());
        }
        return stack.isEmpty();
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) {
            return items.size();
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)
                && here.getCount() < here.getMaxStackSize();
    }

    private int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, ItemStack.EMPTY);
        }
    }
}
