// Stand-in for Minecraft's ItemContainerContents: the stacks a container item holds, slot by slot.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

/**
 * Here the save codec takes a slot list of any length, where the game caps it at 256 entries; each
 * slot index is still held to 0 to 255.
 */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /** Saved as [{slot: 0, item: {...}}, ...], empty slots left out. */
    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf()
            .xmap(ItemContainerContents::fromSlots, ItemContainerContents::asSlots);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies of the stacks, up to the last non-empty one. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) {
            last--;
        }
        List<ItemStack> copy = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            copy.add(items.get(i).copy());
        }
        return copy.isEmpty() ? EMPTY : new ItemContainerContents(Collections.unmodifiableList(copy));
    }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        List<ItemStack> items = new ArrayList<>();
        for (Slot slot : slots) {
            while (items.size() <= slot.index()) {
                items.add(ItemStack.EMPTY);
            }
            items.set(slot.index(), slot.item());
        }
        return fromItems(items);
    }

    private List<Slot> asSlots() {
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                slots.add(new Slot(i, items.get(i)));
            }
        }
        return slots;
    }

    /** The held stacks themselves: callers copy before changing one. */
    public Iterable<ItemStack> nonEmptyItems() {
        return () -> items.stream().filter(s -> !s.isEmpty()).iterator();
    }

    public Stream<ItemStack> nonEmptyStream() {
        return items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemStack a = items.get(i);
            ItemStack b = other.items.get(i);
            if (a.getCount() != b.getCount() || !ItemStack.isSameItemSameComponents(a, b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only each stack's item and count go into the hash here, not its components as in the
        // game; stacks that differ only in components hash alike, which equals allows since it is
        // stricter.
        int hash = 0;
        for (ItemStack s : items) {
            hash = 31 * hash + (s.isEmpty() ? 0 : s.getItem().hashCode() * 31 + s.getCount());
        }
        return hash;
    }

    private record Slot(int index, ItemStack item) {
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(i, Slot::new));
    }
}
