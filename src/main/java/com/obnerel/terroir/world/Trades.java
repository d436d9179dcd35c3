/*
 * Adds vine-cutting offers to farmers and wandering traders. Each offer is built by a lambda that
 * runs when a trader's offers are generated, so a farmer's variety follows the climate at that
 * trader's own level and position.
 */
package com.obnerel.terroir.world;

import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.WildVines;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

/**
 * Villagers sell vine cuttings for emeralds.  What a farmer has depends on where
 * the village sits: the same climate that picks the wild vines.  The wandering
 * trader carries any variety.
 */
public final class Trades {
    public static final int FARMER_LEVEL = 2;
    public static final int FARMER_PRICE = 6;
    public static final int WANDERER_PRICE = 10;

    private Trades() {}

    public static void villager(VillagerTradesEvent event) {
        // Only farmers gain the cutting trade; other professions return untouched.
        if (event.getType() != VillagerProfession.FARMER) return;
        // The offer goes into the trade list keyed by FARMER_LEVEL, 2.
        event.getTrades().get(FARMER_LEVEL).add((trader, random) -> {
            Variety v = WildVines.pick(
                    SiteScanner.climate(trader.level(), trader.blockPosition()),
                    random.nextLong());
            // Costs 6 emeralds, may be used 6 times, gives 10 experience, with a 0.05 price
            // multiplier.
            return new MerchantOffer(
                    new ItemCost(Items.EMERALD, FARMER_PRICE),
                    VineCuttingItem.of(v), 6, 10, 0.05F);
        });
    }

    public static void wanderer(WandererTradesEvent event) {
        event.getGenericTrades().add((trader, random) -> {
            // nextInt over the array length makes every variety equally likely.
            Variety[] all = Variety.values();
            // Costs 10 emeralds, 3 uses, 1 experience.
            return new MerchantOffer(
                    new ItemCost(Items.EMERALD, WANDERER_PRICE),
                    VineCuttingItem.of(all[random.nextInt(all.length)]), 3, 1, 0.05F);
        });
    }
}
