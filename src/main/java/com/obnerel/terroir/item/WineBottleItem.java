package com.obnerel.terroir.item;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.registry.ModComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A bottle that may hold a wine and carry a label. */
public class WineBottleItem extends Item {

    public WineBottleItem(Properties properties) {
        super(properties);
    }

    /** The wine a stack holds — null on a bottle nothing has been poured into. */
    public static Wine wine(ItemStack stack) {
        return stack.get(ModComponents.WINE.get());
    }

    public static Label label(ItemStack stack) {
        // Null when no label is attached. look treats null the same as a blank label.
        return stack.get(ModComponents.LABEL.get());
    }

    /**
     * A model-property code: 1 for a red wine, plus 2 for a label that is not blank.
     */
    public static float look(ItemStack stack) {
        Wine wine = wine(stack);
        Label label = label(stack);
        // Gives values 0 to 3. For example, a labelled red gives 1 + 2 = 3, and an unlabelled red
        // gives 1.
        return (CellarText.red(wine) ? 1F : 0F)
                + (label == null || label.isBlank() ? 0F : 2F);
    }

    @Override
    public Component getName(ItemStack stack) {
        Wine wine = wine(stack);
        // A bottle with no wine keeps the plain item name.
        return wine == null ? super.getName(stack)
                : Component.translatable("item.terroir.wine_bottle.filled", CellarText.wineName(wine));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        Wine wine = wine(stack);
        if (wine == null) {
            return;
        }
        // -1 is passed on when the tooltip context has no level to read the calendar from.
        int day = -1;
        if (context.level() != null) {
            VineCalendar.VineDate now = VineCalendar.now(context.level());
            day = Wine.day(now.year(), now.day());
        }
        CellarText.bottle(wine, label(stack), day, context, tooltip);
    }
}
