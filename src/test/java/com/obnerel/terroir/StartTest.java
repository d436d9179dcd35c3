/*
 * Starts the game once for the whole class, with a config file written first, then checks two
 * things: the calendar begins at the configured fallback year and day, and the trade events add
 * exactly one vine-cutting offer each for the farmer and the wandering trader. Setup refuses a
 * config file that is already there. It also asserts that no mod with id tycooncalendar is loaded,
 * and the assertion's message treats that as a sign the game already started in this JVM. Cleanup
 * deletes the file and only the directory this class created.
 */
package com.obnerel.terroir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.world.Trades;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades.ItemListing;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** A start with no companion and a config file of the player's. Needs a JVM of its own. */
class StartTest {
    /**
     * Relative to the working directory, so the file lands in the config folder of wherever the
     * test runs.
     */
    static final Path CONFIG = Path.of("config", "terroir-common.toml");
    /**
     * True only when setup had to create the config directory, so cleanup removes that directory
     * and nothing that was there before.
     */
    static boolean madeDir;
    static Launcher game;

    @BeforeAll
    static void start() throws IOException {
        // Cleanup deletes CONFIG, so running over an existing file would remove one this test
        // never wrote.
        assertFalse(Files.exists(CONFIG), CONFIG.toAbsolutePath() + " is in the way");
        madeDir = !Files.isDirectory(CONFIG.getParent());
        Files.createDirectories(CONFIG.getParent());
        // Written before Launcher.start, so the values are in place when the game starts.
        Files.writeString(CONFIG, "[calendar]\nfallbackStartDay = 100\nfallbackStartYear = 7\n");
        game = Launcher.start();
        assertFalse(ModList.get().isLoaded("tycooncalendar"), "the game started before in this JVM: each test class needs its own (surefire reuseForks=false)");
    }

    @AfterAll
    static void removeConfig() throws IOException {
        Files.deleteIfExists(CONFIG);
        if (madeDir) Files.deleteIfExists(CONFIG.getParent());
    }

    @Test
    void calendarStartsWhereTheConfigFileSays() {
        // With day time set to 0 no day has passed, so the date must be the start itself:
        // VineDate(7, 100) from fallbackStartYear 7 and fallbackStartDay 100.
        game.level.setDayTime(0);
        assertEquals(new VineCalendar.VineDate(7, 100), VineCalendar.now(game.level));
    }

    @Test
    void farmerAndWanderingTraderSellCuttings() {
        // Levels 1 to 5 start as empty lists, so the sum check below shows the handlers added one
        // listing in all, and that it went to Trades.FARMER_LEVEL.
        Map<Integer, List<ItemListing>> farmer = new HashMap<>();
        for (int level = 1; level <= 5; level++) farmer.put(level, new ArrayList<>());
        NeoForge.EVENT_BUS.post(new VillagerTradesEvent(farmer, VillagerProfession.FARMER));
        List<ItemListing> wanderer = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(wanderer));
        assertEquals(1, farmer.get(Trades.FARMER_LEVEL).size());
        assertEquals(1, farmer.values().stream().mapToInt(List::size).sum());
        assertEquals(1, wanderer.size());

        // getOffer needs an entity, so an anonymous one at a fixed spot stands in as the trader;
        // RandomSource.create(1) seeds both offers so they repeat from run to run.
        Entity trader = new Entity(game.level) {};
        trader.setPos(0.5, 65, 0.5);
        MerchantOffer fromFarmer = farmer.get(Trades.FARMER_LEVEL).get(0).getOffer(trader, RandomSource.create(1));
        MerchantOffer fromWanderer = wanderer.get(0).getOffer(trader, RandomSource.create(1));
        assertNotNull(VineCuttingItem.variety(fromFarmer.getResult()));
        assertNotNull(VineCuttingItem.variety(fromWanderer.getResult()));
        assertTrue(fromFarmer.getItemCostA().itemStack().is(Items.EMERALD));
        assertEquals(Trades.FARMER_PRICE, fromFarmer.getItemCostA().itemStack().getCount());
        assertEquals(Trades.WANDERER_PRICE, fromWanderer.getItemCostA().itemStack().getCount());
    }
}
