/*
 * Game tests for selling wine in cartons and pallets for Emeralds, for the API that reads values
 * off a bottle, and for the retail bridge's bottle key and price. The carton helper fills a stack
 * of six bottles, optionally labels it at a labelling table, packs it into a carton block and
 * returns the block's single drop, which carries the bottles and feeds every later test. The
 * expected helper prices such a lot from its first bottle, and the emeralds helper counts what a
 * player was paid. Wholesale tests pass at once when Wholesale.moneyLoaded() is true, so they
 * check only the Emerald path. Tests that change a config value restore it in a finally block.
 */
package com.obnerel.terroir.gametest;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.api.TerroirAPI;
import com.obnerel.terroir.block.cellar.LabellingTableBlockEntity;
import com.obnerel.terroir.block.cellar.PackBlockEntity;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.compat.RetailBridge;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModTags;
import com.obnerel.terroir.trade.WinePrice;
import com.obnerel.terroir.world.Estates;
import com.obnerel.terroir.world.Wholesale;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Wholesale - the sale of cartons and pallets of wine for Emeralds, the API
 * that reads a bottle, and the key and price used by the retail bridge.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("terroir")
public class WholesaleGameTests {

    /**
     * The four blocks sit next to the shared test position, one per role, and each test places
     * whichever it needs fresh with setBlock before using it.
     */
    private static final BlockPos COUNTER = VineGameTests.POS;
    private static final BlockPos LABELLING = VineGameTests.POS.east();
    private static final BlockPos CARTON = VineGameTests.POS.west();
    private static final BlockPos PALLET = VineGameTests.POS.north();

    /** Emeralds in a player's inventory. */
    private static int emeralds(ServerPlayer player) {
        // Only the main item list of the inventory is summed, so emeralds in armour or offhand
        // slots are not counted.
        int n = 0;
        for (ItemStack s : player.getInventory().items) {
            if (s.is(Items.EMERALD)) n += s.getCount();
        }
        return n;
    }

    /** A full carton of six bottles, labelled if asked, picked up as an item. */
    private static ItemStack carton(GameTestHelper helper,
            Player player, boolean labelled) {
        // One stack of six bottles is both labelled and then packed, so the label lands on the
        // bottles that end up in the carton.
        ItemStack bottle = BottlingGameTests.bottles(helper, player, 6);
        if (labelled) {
            helper.setBlock(LABELLING, ModBlocks.LABELLING_TABLE.get());
            ((LabellingTableBlockEntity) helper.getBlockEntity(LABELLING)).set("Weingut Test", "Am Hang");
            // Six sheets of paper go into the inventory before the click, matching the six
            // bottles; the check below asks only that a label is present afterwards.
            player.getInventory().add(new ItemStack(Items.PAPER, 6));
            CellarGameTests.click(helper, player, bottle, LABELLING);
            VineGameTests.check(WineBottleItem.label(bottle) != null, "labelled");
        }
        // Pack a carton on the ground and take it off.
        helper.setBlock(CARTON, ModBlocks.CARTON.get());
        PackBlockEntity carton = (PackBlockEntity) helper.getBlockEntity(CARTON);
        // A copy of the bottles is clicked in, and the count check right after demands that all
        // six were packed.
        CellarGameTests.click(helper, player, bottle.copy(), CARTON);
        VineGameTests.check(carton.count() == 6, "the carton is full: " + carton.count());
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(CARTON);
        BlockState state = level.getBlockState(abs);
        // Block.getDrops with the block entity yields what breaking the carton would drop without
        // breaking it; the single dropped item holds the bottles, which the tests read back
        // through Wholesale.read and DataComponents.CONTAINER.
        List<ItemStack> drops = Block.getDrops(state, level, abs, carton);
        VineGameTests.check(drops.size() == 1, "one carton drops");
        return drops.get(0);
    }

    /** The expected price of a lot of one wine. */
    private static long expected(ItemStack carton, int cartons, WinePrice.Lot lot, GameTestHelper helper) {
        // Prices the whole lot from its first bottle, so it assumes one wine fills the lot.
        Wholesale.Contents contents = Wholesale.read(carton);
        Wine wine = contents.bottles().get(0);
        int day = Wholesale.today(helper.getLevel());
        // The 6L keeps the product in long arithmetic; for example, 250 cents a bottle over two
        // cartons gives 250 × 6 × 2 = 3000.
        return WinePrice.bottle(wine, day, lot) * 6L * cartons;
    }

    /** A carton is sold for the day's price, converted into Emeralds. */
    @GameTest(template = "empty")
    public static void cartonIsSoldForEmeralds(GameTestHelper helper) {
        // With Money present the sale would not pay in Emeralds, so the test passes without
        // checking anything.
        if (Wholesale.moneyLoaded()) {
            helper.succeed();
            return;
        }
        VineGameTests.pinned(helper, () -> {
            // The server player is the seller who receives payment, while a separate mock player
            // only builds the carton.
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            ItemStack carton = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), true);
            helper.setBlock(COUNTER, ModBlocks.WHOLESALER.get());
            VineGameTests.check(!Wholesale.moneyLoaded(), "no Money in this run");

            long cents = expected(carton, 1, WinePrice.Lot.CARTON, helper);
            // Cents are turned into Emeralds with the configured value, and want > 0 is required
            // so that a sale paying nothing cannot pass the final check.
            int want = WinePrice.emeralds(cents, Config.WHOLESALE_EMERALD_VALUE.get());
            VineGameTests.check(want > 0, "worth something: " + cents);

            // Payment is measured as a difference from this count.
            int before = emeralds(player);
            CellarGameTests.click(helper, player, carton, COUNTER);

            // The check reads the same stack reference that was clicked, so it shows the counter
            // consumed the carton itself.
            VineGameTests.check(carton.isEmpty(), "the carton is gone");
            VineGameTests.check(emeralds(player) - before == want,
                    "paid " + (emeralds(player) - before) + ", expected " + want + " (" + cents + " cents)");
        });
    }

    /** A pallet reads back its bottles and is paid less than the same cartons. */
    @GameTest(template = "empty")
    public static void palletIsSoldAndPaysLess(GameTestHelper helper) {
        if (Wholesale.moneyLoaded()) {
            helper.succeed();
            return;
        }
        VineGameTests.pinned(helper, () -> {
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            ItemStack carton = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), true);

            helper.setBlock(PALLET, ModBlocks.PALLET.get());
            PackBlockEntity pallet = (PackBlockEntity) helper.getBlockEntity(PALLET);
            // insert returns how many were taken, so each call must report 1; copies are inserted
            // so the original carton stays available for pricing below.
            VineGameTests.check(pallet.insert(carton.copy(), 1) == 1
                    && pallet.insert(carton.copy(), 1) == 1, "two cartons go on");

            ServerLevel level = helper.getLevel();
            BlockPos abs = helper.absolutePos(PALLET);
            List<ItemStack> drops = Block.getDrops(level.getBlockState(abs), level, abs, pallet);
            VineGameTests.check(drops.size() == 1, "one pallet drops");
            ItemStack lot = drops.get(0);

            Wholesale.Contents contents = Wholesale.read(lot);
            // Two cartons of six give the twelve bottles the pallet must report, and the lot type
            // must read back as PALLET.
            VineGameTests.check(contents.lot() == WinePrice.Lot.PALLET
                    && contents.bottles().size() == 12,
                    "twelve bottles on the pallet: " + contents.bottles().size());

            // The same two cartons are priced once as a pallet and once as cartons, so only the
            // lot discount separates the two figures.
            long cents = expected(carton, 2, WinePrice.Lot.PALLET, helper);
            VineGameTests.check(cents < expected(carton, 2, WinePrice.Lot.CARTON, helper),
                    "a pallet is paid less than cartons");

            helper.setBlock(COUNTER, ModBlocks.WHOLESALER.get());
            int want = WinePrice.emeralds(cents, Config.WHOLESALE_EMERALD_VALUE.get());
            CellarGameTests.click(helper, player, lot, COUNTER);

            VineGameTests.check(lot.isEmpty(), "the pallet is gone");
            // Unlike the carton test, the absolute count is compared, because this server player
            // starts with no emeralds.
            VineGameTests.check(emeralds(player) == want,
                    "paid " + emeralds(player) + ", expected " + want);
        });
    }

    /** Only labelled, non-empty lots with wine in them are bought. */
    @GameTest(template = "empty")
    public static void unlabelledAndEmptyLotsAreTurnedAway(GameTestHelper helper) {
        if (Wholesale.moneyLoaded()) {
            helper.succeed();
            return;
        }
        VineGameTests.pinned(helper, () -> {
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            ItemStack plain = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), false);

            helper.setBlock(COUNTER, ModBlocks.WHOLESALER.get());
            // Calling sell directly exposes the Result, and the click that follows checks that the
            // counter path also leaves the carton and the emeralds as they were.
            VineGameTests.check(Wholesale.sell(player, plain) == Wholesale.Result.UNLABELLED, "no label, no sale");
            CellarGameTests.click(helper, player, plain, COUNTER);
            VineGameTests.check(!plain.isEmpty() && emeralds(player) == 0, "nothing changed");

            // A carton item with no contents must answer EMPTY, while a non-lot item such as dirt
            // answers NOT_A_LOT.
            ItemStack empty = new ItemStack(ModBlocks.CARTON_ITEM.get());
            VineGameTests.check(Wholesale.sell(player, empty) == Wholesale.Result.EMPTY, "an empty carton is not a lot");
            VineGameTests.check(Wholesale.sell(player, new ItemStack(Items.DIRT)) == Wholesale.Result.NOT_A_LOT,
                    "dirt is not wine");
            VineGameTests.check(!empty.isEmpty() && emeralds(player) == 0, "still nothing paid");
        });
    }

    /** Without Money and with the fallback off, the shop stays closed. */
    @GameTest(template = "empty")
    public static void closedShopKeepsTheGoods(GameTestHelper helper) {
        if (Wholesale.moneyLoaded()) {
            helper.succeed();
            return;
        }
        VineGameTests.pinned(helper, () -> {
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            ItemStack carton = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), true);

            // The fallback is saved and restored in finally so that a failed check cannot leave it
            // DISABLED for the tests that follow.
            Config.Fallback old = Config.WHOLESALE_FALLBACK.get();
            try {
                Config.WHOLESALE_FALLBACK.set(Config.Fallback.DISABLED);
                VineGameTests.check(!Wholesale.canPay(), "cannot pay with the fallback off and no Money");
                VineGameTests.check(Wholesale.sell(player, carton) == Wholesale.Result.CANNOT_PAY, "closed");
                VineGameTests.check(!carton.isEmpty() && emeralds(player) == 0, "goods and money stay");
            } finally {
                Config.WHOLESALE_FALLBACK.set(old);
            }
            // Once the fallback is restored, the same carton sells, which shows CANNOT_PAY left it
            // intact.
            VineGameTests.check(Wholesale.sell(player, carton) == Wholesale.Result.SOLD, "open again");
        });
    }

    /**
     * A sale moves the reputation of the estate on the label, and from then on
     * that reputation decides the price.
     */
    @GameTest(template = "empty")
    public static void saleMovesTheReputationOfTheEstate(GameTestHelper helper) {
        if (Wholesale.moneyLoaded()) {
            helper.succeed();
            return;
        }
        VineGameTests.pinned(helper, () -> {
            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            ItemStack first = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), true);
            // The copy is taken before the first sale so the second carton has identical contents
            // for the reputation-priced sale.
            ItemStack second = first.copy();

            Estates estates = Estates.get(helper.getLevel().getServer());
            // A player with no sales yet must start at a reputation of exactly 50.0.
            VineGameTests.check(estates.reputation(player.getUUID(), "Weingut Test") == 50.0,
                    "starts neutral");

            Wholesale.Contents contents = Wholesale.read(first);
            int day = Wholesale.today(helper.getLevel());
            // The two-argument price is the neutral baseline; the three-argument form below takes
            // a lookup from estate name to reputation.
            long neutral = Wholesale.price(contents, day);

            VineGameTests.check(Wholesale.sell(player, first) == Wholesale.Result.SOLD, "sold");
            // The estate is looked up regardless of case and trailing space.
            double after = estates.reputation(player.getUUID(), "weingut TEST ");
            VineGameTests.check(after != 50.0,
                    "the reputation moved: " + after);
            long now = Wholesale.price(contents, day,
                    e -> estates.reputation(player.getUUID(), e));
            // The price must move in the same direction as the reputation and must differ from the
            // baseline; a higher reputation must give a higher price.
            VineGameTests.check((after > 50.0) == (now > neutral) && now != neutral,
                    "the price follows the reputation: " + neutral + " -> " + now);

            // The second carton is paid at the new standing.
            int before = emeralds(player);
            VineGameTests.check(Wholesale.sell(player, second) == Wholesale.Result.SOLD, "sold again");
            // The second sale must pay exactly the Emeralds for the reputation-based price now.
            VineGameTests.check(emeralds(player) - before
                    == WinePrice.emeralds(now, Config.WHOLESALE_EMERALD_VALUE.get()),
                    "paid with the reputation");
        });
    }

    /** The API reads label, wine, value, quality and phase of a bottle. */
    @GameTest(template = "empty")
    public static void apiReadsABottle(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            ItemStack carton = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), true);
            // The first non-empty stack in the carton's container is taken as a single bottle to
            // read.
            ItemStack bottle = carton.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                    .nonEmptyItems().iterator().next().copyWithCount(1);
            Wine wine = WineBottleItem.wine(bottle);

            TerroirAPI.Bottle info = TerroirAPI.bottle(bottle);
            VineGameTests.check(info != null && info.estate().equals("Weingut Test") && info.site().equals("Am Hang"),
                    "label read");
            VineGameTests.check(info.bornDay() == wine.born() && info.vintage() == wine.vintage()
                    && !info.variety().isEmpty(), "wine read: " + info);
            VineGameTests.check(info.peakDay() > info.bornDay(), "the peak lies ahead");

            // On the day of the peak.
            int year = info.peakDay() / TerroirAPI.DAYS_PER_YEAR;
            int doy = info.peakDay() % TerroirAPI.DAYS_PER_YEAR;
            VineGameTests.check(TerroirAPI.quality(bottle, year, doy) > 0
                    && "PEAK".equals(TerroirAPI.phase(bottle, year, doy)), "at its peak on the day of the peak");
            // On the peak day the API value must equal the shop value for that day.
            VineGameTests.check(TerroirAPI.value(bottle, year, doy)
                    == WinePrice.shopValue(wine, info.peakDay()), "value = shop value");

            // Long after the peak it is worth less.
            VineGameTests.check(TerroirAPI.value(bottle, year + 15, doy) < TerroirAPI.value(bottle, year, doy),
                    "worth less long after");

            // Anything that is not a bottle has no values.
            VineGameTests.check(TerroirAPI.bottle(new ItemStack(Items.DIRT)) == null
                    && TerroirAPI.value(new ItemStack(Items.DIRT), 5, 5) == 0L
                    && TerroirAPI.quality(new ItemStack(Items.DIRT), 5, 5) == -1, "dirt is no bottle");
            // The bottle must also carry the bottled-wine item tag.
            VineGameTests.check(bottle.is(ModTags.BOTTLED_WINE), "tagged as bottled wine");
        });
    }

    /**
     * A labelled bottle has a stable key that reads back to the same wine and
     * is priced by the day. A bottle without label is not for sale.
     */
    @GameTest(template = "empty")
    public static void retailKeyAndPriceOfABottle(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            ItemStack carton = carton(helper, helper.makeMockPlayer(GameType.SURVIVAL), true);
            ItemStack bottle = carton.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                    .nonEmptyItems().iterator().next().copyWithCount(1);
            Wine wine = WineBottleItem.wine(bottle);

            String key = RetailBridge.key(bottle);
            // A labelled bottle must get a key, and the key must not contain a '|' character.
            VineGameTests.check(key != null && key.indexOf('|') < 0, "a labelled bottle has a key: " + key);
            // A copy gives an equal key, so the key depends only on the bottle's contents.
            VineGameTests.check(key.equals(RetailBridge.key(bottle.copy())), "the same bottle, the same key");
            VineGameTests.check(wine.equals(RetailBridge.wine(key)), "the wine can be read back from its key");

            // No wine, no key - and without a label none either.
            VineGameTests.check(RetailBridge.key(new ItemStack(Items.DIRT)) == null, "dirt is not for sale");
            ItemStack plain = bottle.copy();
            // Removing just the label component must be enough to make the key null.
            plain.remove(ModComponents.LABEL.get());
            VineGameTests.check(RetailBridge.key(plain) == null, "no label, no sale - as at the wholesaler");

            // The price is today's, run up by the configured margin.
            int day = Wholesale.today(helper.getLevel());
            // The original multiplier is kept both as the expected factor for the first price and
            // for restoring in finally.
            double old = Config.RETAIL_PRICE_MULTIPLIER.get();
            try {
                long price = RetailBridge.price(helper.getLevel(), key);
                VineGameTests.check(price == WinePrice.retail(wine, day, old) && price > 0,
                        "price of the day: " + price);
                // The retail price of one bottle must exceed the wholesaler's per-bottle carton
                // price for the same day.
                VineGameTests.check(price > WinePrice.bottle(wine, day, WinePrice.Lot.CARTON),
                        "the store pays more than the wholesaler");
                // After the multiplier is set to 2.0, the bridge must pick it up on the next price
                // call.
                Config.RETAIL_PRICE_MULTIPLIER.set(2.0);
                VineGameTests.check(RetailBridge.price(helper.getLevel(), key)
                        == WinePrice.retail(wine, day, 2.0), "factor from the config");
                // A key that cannot be read must be priced at -1.
                VineGameTests.check(RetailBridge.price(helper.getLevel(), "{nonsense") == -1,
                        "unknown key has no price");
            } finally {
                Config.RETAIL_PRICE_MULTIPLIER.set(old);
            }

            // The name must be non-empty.
            VineGameTests.check(!RetailBridge.name(key).getString().isEmpty(), "has a name");
            // The bridge is registered only when Tycoon Retail is loaded.
            VineGameTests.check(RetailBridge.registered() == RetailBridge.loaded(),
                    "registered exactly when Tycoon Retail is loaded");
        });
    }
}
