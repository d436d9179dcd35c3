// Stand-in for JEI's IRecipeSlotBuilder: fills one slot of a recipe layout with item stacks.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks);

    IRecipeSlotBuilder addItemStack(ItemStack itemStack);
}
