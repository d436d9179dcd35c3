/*
 * Keeps a bunch's harvest data in a data component on the stack and turns it into the item's name
 * and tooltip. getName and appendHoverText both read that component through data, and a stack
 * without it keeps the plain registered name and adds no tooltip lines. When data is present, the
 * tooltip shows, in order: a condition line (only for unusual harvests), vintage, sugar and acid,
 * ripeness and health, quality with stars, and a hand-picked line. stars is public and also used
 * by the wine tooltips in CellarText.
 */
package com.obnerel.terroir.item;

import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.vine.GrapeData;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A bunch of grapes; its harvest data rides on the stack.
 */
public class GrapesItem extends Item {
    public GrapesItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns null when the stack carries no grape component; both overrides below check for null
     * before reading any field.
     */
    public static GrapeData data(ItemStack stack) {
        return stack.get(ModComponents.GRAPES.get());
    }

    /** A quality as five stars, filled by its grade. */
    public static Component stars(int quality) {
        // Grade 3 gives "★★★☆☆". The bar stays five wide only while the grade lies between 0 and
        // 5, because repeat rejects a negative count.
        int grade = GrapeData.grade(quality);
        return Component.literal("★".repeat(grade) + "☆".repeat(5 - grade)).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public Component getName(ItemStack stack) {
        GrapeData data = data(stack);
        // A stack with no harvest data, such as a bare creative item, falls back to the registered
        // item name.
        if (data == null) {
            return super.getName(stack);
        }
        return Component.translatable("item.terroir.grapes.named",
                Component.translatable("terroir.variety." + data.variety()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        GrapeData d = data(stack);
        if (d == null) {
            return;
        }
        // A NORMAL harvest gets no condition line, so the tooltip then starts with the vintage.
        if (d.conditionType() != GrapeData.Condition.NORMAL) {
            tooltip.add(Component.translatable("terroir.condition." + d.condition())
                    .withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable("terroir.tip.vintage", String.valueOf(d.vintage()))
                .withStyle(ChatFormatting.GRAY));
        // Acid is stored in tenths, so a value of 72 is shown as "7.2".
        tooltip.add(Component.translatable("terroir.tip.must", d.sugar(),
                        String.format(Locale.ROOT, "%.1f", d.acid() / 10.0))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("terroir.tip.ripeness", d.ripeness(), d.health())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("terroir.tip.quality", d.quality(), stars(d.quality())));
        if (d.hand()) {
            tooltip.add(Component.translatable("terroir.tip.hand").withStyle(ChatFormatting.DARK_GREEN));
        }
    }
}
