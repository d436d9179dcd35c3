// Stand-in for Minecraft's ItemUtils: trading one item of a held stack for a filled one.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {

    /**
     * What the hand holds after filling one of {@code emptyStack}: the filled stack when that was
     * the last one, else the rest, with the filled one put away (or dropped). A creative player
     * keeps the empty one and gets the filled one only if the inventory has none like it.
     */
    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack) {
        if (player.hasInfiniteMaterials()) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (ItemStack.isSameItemSameComponents(player.getInventory().getItem(i), filledStack)) {
                    return emptyStack;
                }
            }
            player.getInventory().add(filledStack);
            return emptyStack;
        }
        emptyStack.consume(1, player);
        if (emptyStack.isEmpty()) {
            return filledStack;
        }
        if (!player.getInventory().add(filledStack)) {
            player.drop(filledStack, false);
        }
        return emptyStack;
    }
}
