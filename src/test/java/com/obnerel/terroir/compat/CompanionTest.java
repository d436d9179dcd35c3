/*
 * Starts the game once with the Money, Tycoon Calendar and Tycoon Retail mods loaded, and checks
 * three hand-offs to them. A carton sold at the wholesaler block is paid into the Money balance
 * rather than in emeralds. The vine calendar takes its date and day length from Tycoon Calendar.
 * Tycoon Retail can price a wine bottle through the provider the mod registered. Every test uses
 * the one game held in the static field, so the mod list is fixed before the first test runs.
 */
package com.obnerel.terroir.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.money.api.MoneyAPI;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Analysis;
import com.obnerel.terroir.cellar.Extract;
import com.obnerel.terroir.cellar.Faults;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Share;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.world.Wholesale;
import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Money, Tycoon Calendar and Tycoon Retail present, the config at its defaults. Needs a JVM of its own. */
class CompanionTest {
    /**
     * Shared by all three tests; nothing here resets the level or the player between them.
     */
    static Launcher game;

    @BeforeAll
    static void start() {
        // The mod list has to be in place before Launcher.start(), so the property is set first.
        System.setProperty("terroir.mods", "money,tycooncalendar,tycoonretail");
        game = Launcher.start();
        assertTrue(ModList.get().isLoaded("money") && ModList.get().isLoaded("tycoonretail"), "the game started before in this JVM: each test class needs its own (surefire reuseForks=false)");
    }

    static ItemStack labelledBottles(int count) {
        ItemStack bottles = new ItemStack(ModItems.WINE_BOTTLE.get(), count);
        // Every bottle in the stack carries the same merlot wine and estate label, so the
        // wholesaler and retail tests price identical wine.
        bottles.set(ModComponents.WINE.get(), new Wine(Share.single("merlot"), 5, Wine.day(1, 300), 80, "normal",
                new Analysis(2, 60, 130), new Extract(500, 400, 500, 300), Faults.NONE, false, true, 0));
        bottles.set(ModComponents.LABEL.get(), new Label("Clos Vert", "Am Hang"));
        return bottles;
    }

    @Test
    void wholesalerPaysACartonIntoTheBalance() {
        ItemStack carton = new ItemStack(ModBlocks.CARTON_ITEM.get());
        // Six bottles go into the carton's container contents, and the carton is priced from these
        // by Wholesale.read.
        carton.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(labelledBottles(6))));
        // The expected payout is worked out before the sale, from the carton's wine and the
        // level's current date, because the sale empties the carton.
        long price = Wholesale.price(Wholesale.read(carton), Wholesale.today(game.level));
        BlockPos counter = new BlockPos(60, 65, 60);
        // Flag 3 updates neighbours and sends the change to clients.
        game.level.setBlock(counter, ModBlocks.WHOLESALER.get().defaultBlockState(), 3);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, carton);

        // Simulates a right click with the carton on the top face of the counter.
        game.level.getBlockState(counter).useItemOn(carton, game.level, game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(counter), Direction.UP, counter, false));
        assertTrue(price > 0);
        // The balance must equal the payout exactly, and no emerald may reach the inventory: with
        // Money loaded the sale pays into the balance only.
        assertEquals(price, MoneyAPI.balance(game.player));
        assertTrue(carton.isEmpty());
        assertEquals(0, game.player.getInventory().countItem(Items.EMERALD));
    }

    @Test
    void vineCalendarFollowsTycoonCalendar() {
        // Thirty full Minecraft days of 24000 ticks each.
        game.level.setDayTime(30 * 24000L);
        LocalDate today = CalendarAPI.today(game.level);
        assertEquals(new VineCalendar.VineDate(today.getYear(), today.getDayOfYear()), VineCalendar.now(game.level));
        // The two rates are reciprocals: a calendar running 2 days per Minecraft day gives 0.5
        // Minecraft days per vine day.
        assertEquals(1.0 / CalendarAPI.daysPerMcDay(), VineCalendar.mcDaysPerDay(), 1e-9);
    }

    @Test
    void retailSellsWineThroughTheProviderRegisteredAtSetup() {
        // Fails unless a wine provider was registered under RetailBridge.WINE during setup.
        RetailAPI.GoodsProvider wine = RetailAPI.provider(RetailBridge.WINE);
        String key = wine.key(labelledBottles(1));
        // The key is passed as the failure message, so a zero price shows which wine was asked
        // for.
        assertTrue(wine.price(game.level, key) > 0, key);
    }
}
