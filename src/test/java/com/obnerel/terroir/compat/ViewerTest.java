package com.obnerel.terroir.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.terroir.item.GrapesItem;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Jade;
import standin.Jei;
import standin.Launcher;

/** JEI and Jade present: the host loads the mod's plugins at its start and asks them. Needs a JVM of its own. */
class ViewerTest {
    static Launcher game;

    @BeforeAll
    static void start() {
        System.setProperty("terroir.mods", "jei,jade");
        game = Launcher.start();
        assertTrue(ModList.get().isLoaded("jei") && ModList.get().isLoaded("jade"), "the game started before in this JVM: each test class needs its own (surefire reuseForks=false)");
    }

    @Test
    void jeiListsEachVarietyInTheFourCellarCategories() {
        // Holds the categories, recipes and catalysts the mod's JEI plugin registered.
        Jei jei = Jei.started();
        // Compared as a list, so the categories must also come back in this order.
        assertEquals(List.of("terroir:cellar_crusher", "terroir:cellar_press", "terroir:cellar_fermenter",
                "terroir:cellar_barrel"), jei.categories.keySet().stream().map(t -> t.getUid().toString()).toList());
        jei.categories.keySet().forEach(type -> {
            // Every category has exactly one recipe per variety; its uid names the failing
            // category.
            assertEquals(Variety.values().length, jei.recipes.get(type).size(), type.getUid().toString());
            assertEquals(1, jei.catalysts.get(type).size());
        });
        // The first key is the crusher, since the order was checked above.
        RecipeType<?> crusher = jei.categories.keySet().iterator().next();
        List<Variety> crushed = jei.recipes.get(crusher).stream()
                .map(step -> Variety.byId(GrapesItem.data(((JeiCompat.Step) step).inputs().get(0)).variety())).toList();
        // Recipes must follow the declaration order of Variety.
        assertEquals(List.of(Variety.values()), crushed);
    }

    @Test
    void jadeShowsVineVesselAndRackFromTheirServerData() {
        ServerLevel level = game.level;
        // The crusher sits two blocks east and the rack two blocks south, so none of the three
        // blocks touch.
        BlockPos vine = new BlockPos(40, 65, 40), crusher = vine.east(2), rack = vine.south(2);
        level.setBlock(vine.below(), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(vine, ModBlocks.TRELLIS.get().defaultBlockState(), 3);
        level.setBlock(crusher, ModBlocks.CRUSHER.get().defaultBlockState(), 3);
        level.setBlock(rack, ModBlocks.RIDDLING_RACK.get().defaultBlockState(), 3);
        // A player plants a cutting on the trellis and tips a bunch of grapes into the crusher.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, VineCuttingItem.of(Variety.MERLOT));
        // Uses the cutting on the trellis's top face, as a right click would.
        game.player.getMainHandItem().useOn(new UseOnContext(game.player, InteractionHand.MAIN_HAND, hit(vine)));
        ItemStack grapes = new ItemStack(ModItems.GRAPES.get(), 4);
        // Four grapes of merlot, with their data held in the GRAPES component.
        grapes.set(ModComponents.GRAPES.get(), GrapeData.of(Variety.MERLOT, 1, 200, 7, 1, 1, 0.8, GrapeData.Condition.NORMAL, true));
        // The grapes go in through the crusher's own item use, the same path a player's click
        // takes.
        level.getBlockState(crusher).useItemOn(grapes, level, game.player, InteractionHand.MAIN_HAND, hit(crusher));

        Jade jade = Jade.started();
        // The tag the Jade server provider writes for the vine; the tooltip below is built from
        // it.
        CompoundTag data = jade.serverData(level, vine);
        assertEquals("merlot", data.getString("Variety"));
        // Phase and age are read back from the tag, so the test fixes the line's shape and variety
        // but not the vine's growth.
        assertEquals(List.of(Component.translatable("terroir.jade.vine", Component.translatable("terroir.variety.merlot"),
                Component.translatable("terroir.phase." + data.getString("Phase")), data.getInt("Age"))), jade.tooltip(level, vine));

        data = jade.serverData(level, crusher);
        // A positive amount and a Must entry show that the grapes reached the crusher; the whole
        // tag serves as the failure message.
        assertTrue(data.getInt("Amount") > 0 && data.contains("Must"), data.toString());
        List<Component> lines = jade.tooltip(level, crusher);
        // A crusher holding must gives two tooltip lines.
        assertEquals(2, lines.size(), lines.toString());

        // An empty rack reports a count of 0 and a single empty line.
        assertEquals(0, jade.serverData(level, rack).getInt("Count"));
        assertEquals(List.of(Component.translatable("terroir.cellar.empty")), jade.tooltip(level, rack));
    }

    /**
     * A hit at the centre of the block on its top face, as a click from above would give.
     */
    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }
}
