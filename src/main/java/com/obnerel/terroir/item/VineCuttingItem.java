/*
 * Plants a grapevine from a cutting whose variety id rides in a stack component. useOn first picks
 * the site and training: a trellis is replaced in place and keeps its own training, while the top
 * face of topsoil with a replaceable block above gets a BUSH vine one block up. The client stops
 * there with SUCCESS. The server checks for topsoil under the target, places the vine block with
 * its axis and red flag, plants the block entity with the variety and the current year, then plays
 * a sound, uses up one cutting and grants an advancement. variety falls back to Riesling, so the
 * name and tooltip always have a variety to describe.
 */
package com.obnerel.terroir.item;

import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.Training;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.world.Advance;
import com.obnerel.terroir.world.Soils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A vine cutting: plant it in a trellis or on the top of bare topsoil, and the
 * vine that takes root is the variety carried in the stack's component.
 */
public class VineCuttingItem extends Item {

    public VineCuttingItem(Properties properties) {
        super(properties);
    }

    /** A cutting of one variety as it lands in a hand or a creative tab. */
    public static ItemStack of(Variety variety) {
        ItemStack stack = new ItemStack(ModItems.VINE_CUTTING.get());
        // Only the variety id is stored; variety turns it back into a Variety.
        stack.set(ModComponents.VARIETY.get(), variety.id());
        return stack;
    }

    public static Variety variety(ItemStack stack) {
        String id = stack.get(ModComponents.VARIETY.get());
        // The Riesling fallback covers both a missing component and an id that byId does not
        // resolve.
        Variety variety = id == null ? null : Variety.byId(id);
        return variety != null ? variety : Variety.RIESLING;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        Training training;
        // On a trellis the vine replaces the trellis block at the clicked position and takes its
        // training from it.
        if (state.getBlock() instanceof TrellisBlock support) {
            training = support.training();
        } else if (context.getClickedFace() == Direction.UP && state.is(Soils.TOPSOIL)
                && level.getBlockState(pos.above()).canBeReplaced()) {
            training = Training.BUSH; // free-standing: root on the ground
            // The bush takes the space above the clicked soil, so the soil check below finds that
            // same topsoil.
            pos = pos.above();
        } else {
            return InteractionResult.PASS;
        }

        // The client returns SUCCESS without changing the world; the block placement and item use
        // happen only on the server.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        // For a trellis this checks the block under the trellis, which may not be topsoil. For a
        // bush it is the clicked block, which already passed the topsoil test.
        BlockState soil = level.getBlockState(pos.below());
        if (!soil.is(Soils.TOPSOIL)) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("terroir.msg.needs_soil"), true);
            }
            // The refusal message is shown in the action bar, since the overlay flag is true.
            return InteractionResult.FAIL;
        }

        Variety variety = variety(context.getItemInHand());
        // A trellis passes on its own axis. A bush lies across the player's facing: facing north
        // turns clockwise to east, which is the X axis.
        Direction.Axis axis = state.hasProperty(TrellisBlock.AXIS)
                ? state.getValue(TrellisBlock.AXIS)
                : context.getHorizontalDirection().getClockWise().getAxis();
        // The block is picked by training, and its RED property copies the variety's colour.
        level.setBlock(pos, ModBlocks.vine(training).defaultBlockState()
                .setValue(GrapevineBlock.AXIS, axis)
                .setValue(GrapevineBlock.RED, variety.red), Block.UPDATE_ALL);
        // setBlock has just created the block entity, so plant can store the variety and the year
        // from the vine calendar before the vine is refreshed.
        if (level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine) {
            vine.plant(variety, VineCalendar.now(level).year());
            GrapevineBlock.refresh(server, pos);
        }
        level.playSound(null, pos, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1F, 1F);
        // One cutting is used up per planting, and only after the vine has been placed.
        context.getItemInHand().consume(1, player);
        Advance.grant(player, "plant");
        return InteractionResult.SUCCESS;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Uses the same Riesling fallback as variety, so the name is never left without a variety.
        return Component.translatable("item.terroir.vine_cutting.named",
                Component.translatable("terroir.variety." + variety(stack).id()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        Variety v = variety(stack);
        lines.add(Component.translatable(v.red ? "terroir.tip.red" : "terroir.tip.white")
                .withStyle(v.red ? ChatFormatting.RED : ChatFormatting.YELLOW));
        // heatNeed 0.7 reads as moderate; 1.0 or more reads as hot.
        String climate = v.heatNeed < 0.65 ? "cool" : v.heatNeed < 0.85 ? "moderate"
                : v.heatNeed < 1.0 ? "warm" : "hot";
        lines.add(Component.translatable("terroir.tip.climate",
                Component.translatable("terroir.climate." + climate)).withStyle(ChatFormatting.GRAY));
        // A maturity day of 270 falls between 262 and 278, so it reads as mid.
        String ripens = v.maturityDay < EARLY_BEFORE ? "early" : v.maturityDay < MID_BEFORE ? "mid" : "late";
        lines.add(Component.translatable("terroir.tip.ripens",
                Component.translatable("terroir.ripens." + ripens)).withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("terroir.tip.soil",
                Component.translatable("terroir.soil." + v.favourite.id())).withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("terroir.tip.plant").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Maturity days below which a variety reads as early, then mid ripening. */
    private static final int EARLY_BEFORE = 262, MID_BEFORE = 278;
}
