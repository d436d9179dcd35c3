/*
 * Item form of a carton or pallet whose contents live in the stack's CONTAINER component; a stack
 * without that component counts as empty, so both counts come to zero. count adds up stack sizes
 * one level deep, while bottles follows nested packs down by recursion. The tooltip uses the kind
 * to choose its translation key and the capacity it shows. A pallet that holds anything also gets
 * a bottle total, and a carton lists each stack it holds.
 */
package com.obnerel.terroir.item;

import com.obnerel.terroir.block.cellar.PackBlock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;

/**
 * A carton or pallet as an item: its contents ride in its container
 * component, and the tooltip counts them (a carton also lists them).
 */
public class PackItem extends BlockItem {

    /**
     * Selects the tooltip key (the enum name in lower case), the capacity shown next to the count,
     * and which extra lines are added.
     */
    private final PackBlock.Kind kind;

    public PackItem(Block block, Properties properties, PackBlock.Kind kind) {
        super(block, properties);
        this.kind = kind;
    }

    /** How many items the pack holds. */
    public static int count(ItemStack pack) {
        int sum = 0;
        // Adds up items, not slots: stacks of 6 and 3 give 9.
        for (ItemStack s : pack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItems()) {
            sum += s.getCount();
        }
        return sum;
    }

    /**
     * How many BOTTLES a pack holds, counting packs inside packs by what
     * they carry.
     */
    public static int bottles(ItemStack pack) {
        int sum = 0;
        for (ItemStack s : pack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItems()) {
            // A nested pack counts as the bottles inside it times its stack size. A pallet holding
            // a stack of 4 cartons, each with 6 bottles, gives 6 × 4 = 24; any other item counts
            // by its stack size.
            sum += s.getItem() instanceof PackItem ? bottles(s) * s.getCount() : s.getCount();
        }
        return sum;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        int count = count(stack);
        // The line shows the number of items held against the kind's capacity, for example 9 of
        // 12.
        lines.add(Component.translatable("terroir.tip.pack." + kind.name().toLowerCase(),
                        count, kind.capacity())
                .withStyle(ChatFormatting.GRAY));
        // An empty pallet gets no bottle line, which also skips the recursive walk.
        if (kind == PackBlock.Kind.PALLET && count > 0) {
            lines.add(Component.translatable("terroir.tip.pack.bottles", bottles(stack))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (kind == PackBlock.Kind.CARTON) {
            // Each non-empty stack gets its own line, such as "6 x " followed by the stack's hover
            // name.
            for (ItemStack s : stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItems()) {
                lines.add(Component.literal(s.getCount() + " x ").append(s.getHoverName())
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
    }
}
