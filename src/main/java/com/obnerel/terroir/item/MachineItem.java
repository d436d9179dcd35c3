/*
 * Gives the cellar machines' block items up to two extra tooltip lines after the base block-item
 * lines: a grey hint from a translation key chosen when the item is built, and a dark grey idle
 * line that is on by default. Both settings belong to each item instance and do not change with
 * the stack.
 */
package com.obnerel.terroir.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * A cellar machine in the inventory: it says what the piece is for and,
 * unless turned off, adds a line that the machine sits idle.
 */
public class MachineItem extends BlockItem {

    /**
     * Translation key of the hint line; a null key leaves the hint out.
     */
    private final String hintKey;
    private final boolean idleLine;

    /**
     * The three-argument form keeps the idle line on.
     */
    public MachineItem(Block block, Properties properties, String hintKey) {
        this(block, properties, hintKey, true);
    }

    public MachineItem(Block block, Properties properties, String hintKey, boolean idleLine) {
        super(block, properties);
        this.hintKey = hintKey;
        this.idleLine = idleLine;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Calling super first makes the inherited lines appear above the hint and the idle line.
        super.appendHoverText(stack, context, tooltip, flag);
        if (hintKey != null) {
            tooltip.add(Component.translatable(hintKey).withStyle(ChatFormatting.GRAY));
        }
        if (idleLine) {
            tooltip.add(Component.translatable("terroir.tooltip.machine_idle").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
