/*
 * Turns a right-click with the gauge on a block into a site report sent to the clicking player.
 * useOn only acts when the level is a ServerLevel and the player a ServerPlayer: it passes the
 * clicked position to measure and sends the resulting payload to that player. measure reads a
 * vine's block entity if one stands at the spot, and otherwise scans the soil where a vine could
 * stand. Both kinds of reading carry the current vine calendar date and the calendar's weather for
 * it.
 */
package com.obnerel.terroir.item;

import com.obnerel.terroir.block.GrapevineBlock;
import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.network.SiteReportPayload;
import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.world.SiteScanner;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/** The vineyard gauge: reads the site of a vine, or of the soil where one could stand. */
public class VineyardGaugeItem extends Item {

    public VineyardGaugeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client, or with no server player, nothing is sent, but the use still reports
        // SUCCESS.
        if (context.getLevel() instanceof ServerLevel server && context.getPlayer() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, measure(server, context.getClickedPos()));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The reading the gauge takes at a block: the vine's own site if a vine stands there,
     * else the soil at a trellis or above the clicked block.
     */
    public static SiteReportPayload measure(ServerLevel level, BlockPos clicked) {
        VineCalendar.VineDate now = VineCalendar.now(level);
        BlockState state = level.getBlockState(clicked);
        if (level.getBlockEntity(clicked) instanceof GrapevineBlockEntity vine) {
            SiteReportPayload report = new SiteReportPayload(clicked, vine.variety().id(),
                    now.year(), now.day(), vine.site(level, true), vine.care(now),
                    VineCalendar.weather(level, now), vine.harvested(), VineCalendar.mcDaysPerDay());
            // The report is built before this refresh call, so it carries the values read from the
            // vine beforehand.
            GrapevineBlock.refresh(level, clicked);
            return report;
        }
        // A trellis is read at its own position, and any other block is read one above it, so
        // clicking ground at y 64 scans y 65. Such readings carry an empty variety and harvested
        // false.
        BlockPos soil = state.getBlock() instanceof TrellisBlock ? clicked : clicked.above();
        Care care = state.getBlock() instanceof TrellisBlock t
                ? Care.STANDARD.with(t.training()) : Care.STANDARD;
        return new SiteReportPayload(soil, "", now.year(), now.day(), SiteScanner.scan(level, soil),
                care, VineCalendar.weather(level, now), false, VineCalendar.mcDaysPerDay());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("terroir.tip.gauge").withStyle(ChatFormatting.GRAY));
    }
}
