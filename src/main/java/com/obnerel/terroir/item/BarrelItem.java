package com.obnerel.terroir.item;

import com.obnerel.terroir.block.cellar.OakBarrelBlock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;

/**
 * The oak barrel as an item: the tooltip reads the stored block state, so a
 * used barrel says it is used even before it is placed.
 */
public class BarrelItem extends BlockItem {

    public BarrelItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * True only when the stack stores a block state whose USED value is true. A stack with no
     * stored state, or no USED entry in it, reads as a new barrel.
     */
    public static boolean used(ItemStack stack) {
        BlockItemStateProperties state = stack.get(DataComponents.BLOCK_STATE);
        return state != null && Boolean.TRUE.equals(state.get(OakBarrelBlock.USED));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is decided from the stack alone, so it is right before the barrel is ever
        // placed.
        tooltip.add(Component.translatable(used(stack) ? "terroir.tip.barrel_used" : "terroir.tip.barrel_new")
                .withStyle(ChatFormatting.GRAY));
    }
}
