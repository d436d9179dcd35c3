/*
 * Keeps a pail's contents in three components: a must or a wine, plus an amount in tenths of a
 * litre. The static helpers are the only writers here. fill always clears the pail first and then
 * sets one kind of content with an amount capped at CAPACITY, so after a fill the pail never holds
 * must and wine together. drain subtracts an amount and clears everything once nothing is left.
 * amount counts a pail as empty unless it has both an amount and some content, and isEmpty, look,
 * getName and the tooltip all rely on that. Names and tooltip lines come from CellarText, with
 * must checked before wine.
 */
package com.obnerel.terroir.item;

import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.registry.ModComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A pail with a volume in tenths of a litre; its contents — must or wine —
 * ride in components.
 */
public class PailItem extends Item {

    /** A pail holds this many tenths of a litre. */
    public static final int CAPACITY = 80;

    public PailItem(Properties properties) {
        super(properties);
    }

    public static Must must(ItemStack stack) {
        return stack.get(ModComponents.MUST.get());
    }

    public static Wine wine(ItemStack stack) {
        return stack.get(ModComponents.WINE.get());
    }

    public static int amount(ItemStack stack) {
        Integer amount = stack.get(ModComponents.AMOUNT.get());
        // Reports 0 when AMOUNT is missing or when neither must nor wine is present, so an amount
        // left without content still reads as empty.
        return amount == null || must(stack) == null && wine(stack) == null ? 0 : amount;
    }

    public static boolean isEmpty(ItemStack stack) {
        return amount(stack) <= 0;
    }

    /**
     * All three components are removed together, so no content or amount from the previous fill is
     * left behind.
     */
    public static void empty(ItemStack stack) {
        stack.remove(ModComponents.MUST.get());
        stack.remove(ModComponents.WINE.get());
        stack.remove(ModComponents.AMOUNT.get());
    }

    public static void fill(ItemStack stack, Must must, int amount) {
        // Clearing first means filling with must removes any wine, and the reverse. A null content
        // or an amount of zero or less leaves the pail empty.
        empty(stack);
        if (must != null && amount > 0) {
            stack.set(ModComponents.MUST.get(), must);
            // Capped at capacity: filling with 100 tenths stores 80, which is 8.0 litres.
            stack.set(ModComponents.AMOUNT.get(), Math.min(amount, CAPACITY));
        }
    }

    public static void fill(ItemStack stack, Wine wine, int amount) {
        empty(stack);
        if (wine != null && amount > 0) {
            stack.set(ModComponents.WINE.get(), wine);
            stack.set(ModComponents.AMOUNT.get(), Math.min(amount, CAPACITY));
        }
    }

    /** Takes the used amount out of the pail, emptying it when nothing is left. */
    public static void drain(ItemStack stack, int used) {
        // With 80 in the pail and 30 used, 50 stays; using 80 or more empties the pail completely
        // rather than storing zero.
        int left = amount(stack) - used;
        if (left <= 0) {
            empty(stack);
        } else {
            stack.set(ModComponents.AMOUNT.get(), left);
        }
    }

    /** The model pick: empty, mash, juice, white wine or red wine. */
    public static float look(ItemStack stack) {
        // The returned values 0, 0.25, 0.5, 0.75 and 1 each pick one model: empty, mash, juice,
        // white wine, red wine.
        if (isEmpty(stack)) {
            return 0F;
        }
        Must must = must(stack);
        if (must != null) {
            return must.pressed() ? 0.5F : 0.25F;
        }
        // Reaching this line means the pail has content but no must, so the content is wine.
        return CellarText.red(wine(stack)) ? 1F : 0.75F;
    }

    @Override
    public Component getName(ItemStack stack) {
        if (isEmpty(stack)) {
            return super.getName(stack);
        }
        Must must = must(stack);
        // Must takes precedence, the same order look and the tooltip use.
        Component what = must != null ? CellarText.mustName(must) : CellarText.wineName(wine(stack));
        return Component.translatable("item.terroir.pail.filled", what);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        if (isEmpty(stack)) {
            lines.add(Component.translatable("terroir.tip.pail").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Both values are shown in litres with one decimal, for example 5.0 of 8.0.
        lines.add(Component.translatable("terroir.tip.amount",
                CellarText.litres(amount(stack)), CellarText.litres(CAPACITY)).withStyle(ChatFormatting.GRAY));
        Must must = must(stack);
        if (must != null) {
            CellarText.must(must, lines);
        } else {
            CellarText.wine(wine(stack), context, lines);
        }
    }
}
