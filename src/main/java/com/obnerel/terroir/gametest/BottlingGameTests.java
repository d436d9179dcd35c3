/*
 * Game tests that drive the bottling chain with a mock survival player. A pail is poured into a
 * bottling table, corks turn empty bottles into filled ones, a labelling table puts text on them,
 * and the bottles are packed into cartons and cartons onto pallets. The tests then check what
 * breaking, saving and placing again keep. bottles() builds a filled batch that the later tests
 * label and pack. Every test runs inside VineGameTests.pinned, asserts with VineGameTests.check
 * and ends with helper.succeed.
 */
package com.obnerel.terroir.gametest;

import com.obnerel.terroir.block.cellar.BottlingTableBlockEntity;
import com.obnerel.terroir.block.cellar.LabellingTableBlockEntity;
import com.obnerel.terroir.block.cellar.PackBlock;
import com.obnerel.terroir.block.cellar.PackBlockEntity;
import com.obnerel.terroir.block.cellar.VesselBlock;
import com.obnerel.terroir.cellar.Bottling;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.PackItem;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.WineBottleItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.registry.ModTags;
import com.obnerel.terroir.vine.Variety;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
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
 * Bottling. The chain:
 *
 *     pail ──right-click──▶ bottling table ──cork──▶ bottles
 *          ──paper──▶ label ──carton / pallet──▶ storage ──breaking──▶ items
 */
@GameTestHolder("terroir")
@PrefixGameTestTemplate(false)
public class BottlingGameTests {

    /**
     * Fixed spots relative to the test structure: the table at POS and the other blocks one step
     * east, west or north, so no two blocks share a position. The copies placed later go one step
     * south of CARTON and PALLET.
     */
    private static final BlockPos TABLE = VineGameTests.POS;
    private static final BlockPos LABELLING = VineGameTests.POS.east();
    private static final BlockPos CARTON = VineGameTests.POS.west();
    private static final BlockPos PALLET = VineGameTests.POS.north();

    /**
     * A pail of wine, a full table and as many bottles with a cork in hand.
     * Returns one bottle for the next steps.
     */
    static ItemStack bottles(GameTestHelper helper, Player player, int count) {
        // These are the same variety and arguments that wineToBottles uses, so both tests bottle
        // the same kind of wine.
        ItemStack pail = CellarGameTests.youngWine(helper, player, Variety.RIESLING, 0, 40);

        helper.setBlock(TABLE, ModBlocks.BOTTLING_TABLE.get());
        // Clicking with the pail pours its wine into the table, as wineToBottles checks.
        CellarGameTests.click(helper, player, pail, TABLE);

        // Corks go into the inventory, not the hand. The table uses one per bottle when the
        // empties are clicked, so count corks give count bottles.
        player.getInventory().add(new ItemStack(ModItems.CORK.get(), count));
        ItemStack empties = new ItemStack(ModItems.EMPTY_BOTTLE.get(), count);
        CellarGameTests.click(helper, player, empties, TABLE);

        // Returns a copy, so callers hold a hand stack that is separate from the inventory slot.
        // The inventory keeps its own unlabelled bottles.
        for (ItemStack s : player.getInventory().items) {
            if (s.getItem() instanceof WineBottleItem) {
                return s.copy();
            }
        }
        // Reached only if no slot holds a WineBottleItem, which means the filling failed.
        throw new AssertionError("no bottle in the inventory");
    }

    /** The pail pours into the table, the cork fills the bottles. */
    @GameTest(template = "empty")
    public static void wineToBottles(GameTestHelper helper) {
        // The whole test body runs inside pinned and finishes with helper.succeed.
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            ItemStack pail = CellarGameTests.youngWine(helper, player, Variety.RIESLING, 0, 40);
            Wine wine = PailItem.wine(pail);
            // The amount is read before pouring, because the pail is empty afterwards and the
            // table is compared against this value.
            int poured = PailItem.amount(pail);

            helper.setBlock(TABLE, ModBlocks.BOTTLING_TABLE.get());
            BottlingTableBlockEntity table =
                    (BottlingTableBlockEntity) helper.getBlockEntity(TABLE);

            CellarGameTests.click(helper, player, pail, TABLE);
            // Pouring moves everything: the pail must be empty and the table must hold exactly
            // what the pail held.
            VineGameTests.check(PailItem.isEmpty(pail) && table.amount() == poured,
                    "the pail runs into the table: " + table.amount());

            // A bottle needs a cork as well.
            ItemStack empties = new ItemStack(ModItems.EMPTY_BOTTLE.get(), 16);
            // There are no corks in the inventory yet, so clicking must leave all 16 empties in
            // the hand.
            CellarGameTests.click(helper, player, empties, TABLE);
            VineGameTests.check(empties.getCount() == 16,
                    "no cork, no bottle: " + empties.getCount());

            player.getInventory().add(new ItemStack(ModItems.CORK.get(), 5));
            CellarGameTests.click(helper, player, empties, TABLE);
            // 16 - 5 = 11. Five corks fill only five of the sixteen empties, so here the corks
            // limit the batch, not the wine.
            VineGameTests.check(empties.getCount() == 11,
                    "five corks, five bottles: " + empties.getCount());
            // Bottling.wine(5) is the wine five bottles draw; the rest stays in the table.
            VineGameTests.check(table.amount() == poured - Bottling.wine(5),
                    "the table gave 5 x 0.8 l: " + table.amount());

            // The bottles are in the inventory, the wine in them as well.
            ItemStack bottle = null;
            // Keeps the last matching slot; the check below expects a single stack of five.
            for (ItemStack s : player.getInventory().items) {
                if (s.getItem() instanceof WineBottleItem) {
                    bottle = s;
                }
            }
            VineGameTests.check(bottle != null && bottle.getCount() == 5,
                    "five bottles of wine in the inventory");
            VineGameTests.check(bottle.is(ModTags.BOTTLED_WINE),
                    "the bottle is in the tag terroir:bottled_wine");
            // Filling copies the pail's wine into the bottle unchanged, compared with equals.
            VineGameTests.check(wine.equals(WineBottleItem.wine(bottle)),
                    "the bottle carries the wine of the pail");
            VineGameTests.check(WineBottleItem.label(bottle) == null,
                    "and no label yet");

            // After a partial draw, FILL reads 1, so the table still shows wine.
            VineGameTests.check(helper.getBlockState(TABLE).getValue(VesselBlock.FILL) == 1,
                    "the table shows wine");
            helper.succeed();
        });
    }

    /** The text into the table, the label onto the bottle. */
    @GameTest(template = "empty")
    public static void labelOnBottles(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Six filled bottles; bottle is the separate copy returned by bottles().
            ItemStack bottle = bottles(helper, player, 6);
            helper.setBlock(LABELLING, ModBlocks.LABELLING_TABLE.get());
            LabellingTableBlockEntity table =
                    (LabellingTableBlockEntity) helper.getBlockEntity(LABELLING);

            // No text, no paper — no label.
            CellarGameTests.click(helper, player, bottle, LABELLING);
            // With neither text nor paper, the click leaves the bottle unlabelled.
            VineGameTests.check(WineBottleItem.label(bottle) == null,
                    "no text written, no label");

            // Text, but still no paper.
            table.set("  Weingut  Sonnenhang §c ", "Lage\nNord");
            // set cleans the text. Runs of spaces collapse, the ends are trimmed, the § is dropped
            // and the newline is removed. So "  Weingut  Sonnenhang §c " becomes "Weingut
            // Sonnenhang c" and "Lage\nNord" becomes "LageNord".
            VineGameTests.check(table.estate().equals("Weingut Sonnenhang c")
                    && table.site().equals("LageNord"),
                    "the text is cleaned: " + table.estate() + " / " + table.site());
            // Text alone is not enough; without paper in the inventory no label is applied.
            CellarGameTests.click(helper, player, bottle, LABELLING);
            VineGameTests.check(WineBottleItem.label(bottle) == null,
                    "no paper, no label");

            // With the paper, the bottle gets its label.
            player.getInventory().add(new ItemStack(Items.PAPER, 1));
            // With one sheet of paper available, the click applies the label made from the cleaned
            // text.
            CellarGameTests.click(helper, player, bottle, LABELLING);

            Label label = WineBottleItem.label(bottle);
            VineGameTests.check(label.equals(new Label("Weingut Sonnenhang c", "LageNord")),
                    "the label is on: " + label);
            // Counts paper across all slots to confirm that labelling used up the single sheet.
            int paper = 0;
            for (ItemStack s : player.getInventory().items) {
                if (s.is(Items.PAPER)) {
                    paper += s.getCount();
                }
            }
            VineGameTests.check(paper == 0, "the sheet is used: " + paper + " left");

            // A labelled bottle looks different — and the wine is still the
            // same.
            VineGameTests.check(WineBottleItem.look(bottle) == 2.0f,
                    "a white with a label looks like 2: " + WineBottleItem.look(bottle));
            // The WINE component must equal what WineBottleItem.wine reads, so labelling leaves
            // the wine untouched.
            VineGameTests.check(WineBottleItem.wine(bottle) != null
                            && bottle.get(ModComponents.WINE.get())
                            .equals(WineBottleItem.wine(bottle)),
                    "the wine is the same");

            // The text survives a save.
            CompoundTag saved = table.saveWithFullMetadata(helper.getLevel().registryAccess());
            // The estate text is stored under "Estate" in the saved tag.
            VineGameTests.check(saved.getString("Estate").equals("Weingut Sonnenhang c"),
                    "the table keeps its text: " + saved);
            helper.succeed();
        });
    }

    /** Carton, pallet, breaking with retained contents. */
    @GameTest(template = "empty")
    public static void bottleCartonPalletAndBack(GameTestHelper helper) {
        VineGameTests.pinned(helper, () -> {
            ServerLevel level = helper.getLevel();
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // Seven bottles, so that one is left over after a carton takes six.
            ItemStack bottle = bottles(helper, player, 7);

            helper.setBlock(LABELLING, ModBlocks.LABELLING_TABLE.get());
            ((LabellingTableBlockEntity) helper.getBlockEntity(LABELLING))
                    .set("Weingut Test", "Am Hang");
            // One sheet of paper labels the whole stack in the hand with a single click.
            player.getInventory().add(new ItemStack(Items.PAPER, 1));
            CellarGameTests.click(helper, player, bottle, LABELLING);
            VineGameTests.check(WineBottleItem.label(bottle) != null, "labelled");

            // One labelled bottle to compare against.
            ItemStack original = bottle.copyWithCount(1);

            // ---- the carton
            helper.setBlock(CARTON, ModBlocks.CARTON.get());
            PackBlockEntity carton = (PackBlockEntity) helper.getBlockEntity(CARTON);

            ItemStack foreign = new ItemStack(ModItems.EMPTY_BOTTLE.get());
            // accepts rejects an empty bottle, so only filled bottles can go into a carton.
            VineGameTests.check(!carton.accepts(foreign), "the carton takes no empty bottle");

            // The hand is a copy of the seven labelled bottles. The carton takes six and leaves 7
            // - 6 = 1.
            ItemStack hand = bottle.copy();
            CellarGameTests.click(helper, player, hand, CARTON);
            VineGameTests.check(carton.count() == 6 && hand.getCount() == bottle.getCount() - 6,
                    "the carton takes six: " + carton.count() + ", left " + hand.getCount());
            // FILL 2 is the state shown for a full carton.
            VineGameTests.check(helper.getBlockState(CARTON).getValue(PackBlock.FILL) == 2,
                    "a full carton shows");

            // The carton already holds six, so clicking with the last bottle leaves the count at
            // 6.
            CellarGameTests.click(helper, player, hand, CARTON);
            VineGameTests.check(carton.count() == 6, "the seventh does not go in");

            // Breaking: the carton comes out, the bottles with it.
            BlockPos abs = helper.absolutePos(CARTON);
            BlockState state = level.getBlockState(abs);
            // The block entity is passed to getDrops so that the dropped carton can carry its
            // contents.
            List<ItemStack> drops = Block.getDrops(state, level, abs, carton);
            VineGameTests.check(drops.size() == 1
                            && drops.get(0).is(ModBlocks.CARTON_ITEM.get()),
                    "one carton drops: " + drops);
            ItemStack full = drops.get(0);
            VineGameTests.check(PackItem.count(full) == 6
                            && PackItem.bottles(full) == 6,
                    "six bottles inside: " + PackItem.count(full));
            // A carton holding bottles stacks to only one.
            VineGameTests.check(full.getMaxStackSize() == 1,
                    "a full carton does not pile up");
            // The bottles travel in the CONTAINER component, merged into one stack of six.
            ItemContainerContents inside = full.get(DataComponents.CONTAINER);
            VineGameTests.check(inside != null
                            && inside.nonEmptyItems().iterator().next().getCount() == 6,
                    "the bottles are one stack in the carton");
            // isSameItemSameComponents compares the item and its components but not the count, so
            // wine and label must match the one-bottle copy.
            VineGameTests.check(ItemStack.isSameItemSameComponents(
                            inside.nonEmptyItems().iterator().next(), original),
                    "wine and label are the same as before");

            // Place it, and it holds its bottles.
            helper.setBlock(CARTON.south(), ModBlocks.CARTON.get());
            PackBlockEntity again = (PackBlockEntity) helper.getBlockEntity(CARTON.south());
            // Applying the dropped item's components to a fresh block entity brings back its six
            // bottles, as when a carton is placed.
            again.applyComponentsFromItemStack(full);
            VineGameTests.check(again.count() == 6,
                    "placed again with its bottles: " + again.count());

            // ---- the pallet
            helper.setBlock(PALLET, ModBlocks.PALLET.get());
            PackBlockEntity pallet = (PackBlockEntity) helper.getBlockEntity(PALLET);

            ItemStack empty = new ItemStack(ModBlocks.CARTON_ITEM.get());
            // A pallet takes only cartons that hold bottles.
            VineGameTests.check(!pallet.accepts(empty), "an empty carton does not go on a pallet");

            // insert(stack, 1) returns how many cartons went on; each of the 60 calls must add
            // one.
            for (int i = 0; i < 60; i++) {
                VineGameTests.check(pallet.insert(full.copy(), 1) == 1, "carton " + i + " goes on");
            }
            // 60 is the pallet's capacity, so the 61st insert returns 0.
            VineGameTests.check(pallet.count() == 60
                            && pallet.insert(full.copy(), 1) == 0,
                    "the 61st does not go on");
            VineGameTests.check(helper.getBlockState(PALLET).getValue(PackBlock.FILL) == 2,
                    "a full pallet shows");

            // It survives saving.
            CompoundTag saved = pallet.saveWithFullMetadata(level.registryAccess());
            // A new block entity at the same position is loaded from the saved tag, checking the
            // full save and load round trip.
            PackBlockEntity loaded = new PackBlockEntity(helper.absolutePos(PALLET),
                    level.getBlockState(helper.absolutePos(PALLET)));
            loaded.loadWithComponents(saved, level.registryAccess());
            VineGameTests.check(loaded.count() == 60,
                    "the pallet survives saving: " + loaded.count());

            // Breaking: the pallet comes out with all 60 cartons and
            // 60 × 6 bottles in them.
            List<ItemStack> palletDrops = Block.getDrops(level.getBlockState(helper.absolutePos(PALLET)),
                    level, helper.absolutePos(PALLET), pallet);
            // Breaking drops a single pallet item, not its cartons one by one.
            VineGameTests.check(palletDrops.size() == 1
                            && palletDrops.get(0).is(ModBlocks.PALLET_ITEM.get()),
                    "one pallet drops: " + palletDrops);
            ItemStack palletItem = palletDrops.get(0);
            // The bottle count inside, 60 cartons × 6 = 360 by the test's own comment, must equal
            // Bottling.bottlesPerPallet().
            VineGameTests.check(PackItem.count(palletItem) == 60
                            && PackItem.bottles(palletItem) == Bottling.bottlesPerPallet(),
                    "all cartons in the item: " + PackItem.count(palletItem)
                            + ", bottles " + PackItem.bottles(palletItem));

            // Place it again: all 60 cartons immediately with their bottles.
            helper.setBlock(PALLET.south(), ModBlocks.PALLET.get());
            PackBlockEntity pallet2 = (PackBlockEntity) helper.getBlockEntity(PALLET.south());
            pallet2.applyComponentsFromItemStack(palletItem);
            VineGameTests.check(pallet2.count() == 60,
                    "the pallet is back: " + pallet2.count());
            // contents() lists the cartons; the first one is unpacked below.
            ItemStack firstCarton = pallet2.contents().get(0);
            VineGameTests.check(PackItem.count(firstCarton) == 6,
                    "its carton has its bottles");

            // ---- and back to bottles, untouched
            helper.setBlock(CARTON, ModBlocks.CARTON.get());
            // Placing the carton at CARTON again replaces the earlier one, and the pallet's first
            // carton is loaded into it.
            PackBlockEntity opened = (PackBlockEntity) helper.getBlockEntity(CARTON);
            opened.applyComponentsFromItemStack(firstCarton);

            // The inventory still holds the unlabelled stack from bottles(), which the search
            // below would also find, so it is cleared first.
            player.getInventory().clearContent();
            // takeAll moves the carton's bottles into the player's inventory.
            opened.takeAll(player);
            ItemStack out = ItemStack.EMPTY;
            for (ItemStack s : player.getInventory().items) {
                if (s.getItem() instanceof WineBottleItem) {
                    out = s;
                }
            }
            // The six bottles must come out as one stack, with the same wine and label as the
            // one-bottle copy.
            VineGameTests.check(out.getCount() == 6
                            && ItemStack.isSameItemSameComponents(out, original),
                    "six bottles come out, wine and label unchanged: " + out);
            // After taking everything, the count is 0 and FILL shows empty.
            VineGameTests.check(opened.count() == 0
                    && helper.getBlockState(CARTON).getValue(PackBlock.FILL) == 0,
                    "and the carton is empty");
            helper.succeed();
        });
    }
}
