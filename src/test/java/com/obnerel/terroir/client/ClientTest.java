/*
 * Drives the client side through the calls a player's actions reach: click hands a stack to the
 * block and item handlers, type and press feed characters and mouse clicks to the open screen, and
 * look reads item model properties. render draws the open screen into a GuiGraphics that records
 * the texts, the text boxes and any missing textures. Each test gets its level from a new
 * Launcher.start, uses mc.player as the acting player and closes any open screen first. It then
 * builds blocks and checks three things: what a screen shows, what its buttons change on the
 * server, and what value an item property gives.
 */
package com.obnerel.terroir.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.terroir.block.GrapevineBlockEntity;
import com.obnerel.terroir.block.TrellisBlock;
import com.obnerel.terroir.block.cellar.FermenterBlockEntity;
import com.obnerel.terroir.block.cellar.LabellingTableBlockEntity;
import com.obnerel.terroir.block.cellar.VesselBlock;
import com.obnerel.terroir.cellar.Analysis;
import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Extract;
import com.obnerel.terroir.cellar.Faults;
import com.obnerel.terroir.cellar.Label;
import com.obnerel.terroir.cellar.Share;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.network.SiteReportPayload;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Site;
import com.obnerel.terroir.vine.SoilType;
import com.obnerel.terroir.vine.Training;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.YearWeather;
import com.obnerel.terroir.world.SiteScanner;

import java.awt.Rectangle;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The client half as a player meets it: screens opened by clicks, their buttons, the item looks. */
class ClientTest {
    private final Minecraft mc = Minecraft.getInstance();
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void join() {
        // Closing any leftover screen ensures render finds only the screen this test's own clicks
        // opened.
        level = Launcher.start().level;
        player = mc.player;
        mc.setScreen(null);
    }

    @Test
    void gaugeOnAVineShowsItsSite() {
        // The vine gets dirt over stone so the scanned site has a topsoil to report; the trellis
        // along Z is where the cutting click plants it.
        BlockPos pos = new BlockPos(200, 100, 0);
        level.setBlock(pos.below(2), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos.below(), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.TRELLIS.get().defaultBlockState().setValue(TrellisBlock.AXIS, Direction.Axis.Z), 3);
        click(pos, VineCuttingItem.of(Variety.MERLOT));
        GrapevineBlockEntity vine = assertInstanceOf(GrapevineBlockEntity.class, level.getBlockEntity(pos));

        // Altitude and soil are checked against the same vine's site rather than fixed numbers,
        // and altitude is drawn with a leading plus sign.
        click(pos, new ItemStack(ModItems.VINEYARD_GAUGE.get()));
        List<String> texts = render(GaugeScreen.class);
        Site site = vine.site(level, false);
        assertTrue(texts.contains(Component.translatable("terroir.variety.merlot").getString()), texts::toString);
        assertTrue(texts.contains("+" + site.altitude()), texts::toString);
        assertTrue(texts.contains(Component.translatable("terroir.soil." + site.topsoil().id()).getString()), texts::toString);
    }

    @Test
    void gaugeLeftColumnEndsBeforeTheRightOne() {
        // The widest value of each left-column line, on a vine with all its care.
        Site site = new Site(1.0, 1.5, -1.0, 0.0, 0.0, 2.0, 1.0, 120, SoilType.LIMESTONE, SoilType.VOLCANIC,
                SiteScanner.WATER_RADIUS, 74);
        // Full sprays, the maximum candles and the maximum irrigation make every care line draw at
        // its longest.
        Care care = new Care(40, 2, 0, Care.FULL_SPRAYS, Training.BUSH, Care.MAX_CANDLES, Care.MAX_IRRIGATION);
        // Opens the gauge screen directly from a report payload, with no block and no click.
        GaugeClient.open(new SiteReportPayload(new BlockPos(0, 64, 0), "merlot", 12, 200, site, care, YearWeather.NORMAL,
                false, 1.0));
        GuiGraphics graphics = new GuiGraphics(mc.screen.width, mc.screen.height);
        mc.screen.render(graphics, 0, 0, 0f);

        // The arithmetic places a 344 by 232 panel in the middle of the screen, with the right
        // column 178 in from its left edge. Text boxes between 20 and 169 below its top count as
        // left-column lines.
        int right = (mc.screen.width - 344) / 2 + 178, top = (mc.screen.height - 232) / 2;
        List<Rectangle> left = graphics.bounds().stream()
                .filter(box -> box.x < right && box.y > top + 20 && box.y < top + 169).toList();
        // Exactly 26 boxes fall in the left column, and none may reach past the right column's
        // start.
        assertEquals(26, left.size());
        left.forEach(box -> assertTrue(box.x + box.width <= right, graphics.texts()::toString));
    }

    @Test
    void fermenterScreenStartsTheFerment() {
        // Each test builds at its own x (200, 210, 220) to keep its blocks apart from the others'.
        BlockPos pos = new BlockPos(210, 64, 0);
        level.setBlock(pos, ModBlocks.FERMENTER.get().defaultBlockState(), 3);
        ItemStack pail = new ItemStack(ModItems.PAIL.get());
        // Riesling pressed at 0.4 is filled into the pail with 80. The first click pours it into
        // the fermenter, and the empty-handed click opens CellarScreen.
        PailItem.fill(pail, Cellar.press(Cellar.crush(grapes(Variety.RIESLING, GrapeData.Condition.NORMAL), true), 0.4).must(), 80);
        click(pos, pail);
        click(pos, ItemStack.EMPTY);
        render(CellarScreen.class);

        press("terroir.cellar.button.start");
        FermenterBlockEntity fermenter = (FermenterBlockEntity) level.getBlockEntity(pos);
        // Pressing start reaches the server: the fermenter reports fermenting and its FILL state
        // reads 2.
        assertTrue(fermenter.fermenting());
        assertEquals(2, level.getBlockState(pos).getValue(VesselBlock.FILL));
        // The server's fresh report updates the open screen in place.
        render(CellarScreen.class);
        // Once the ferment has started, the start button is inactive.
        assertFalse(widget("terroir.cellar.button.start").active);
    }

    @Test
    void labelScreenSavesTheTablesLabel() {
        BlockPos pos = new BlockPos(220, 64, 0);
        level.setBlock(pos, ModBlocks.LABELLING_TABLE.get().defaultBlockState(), 3);
        // An empty hand on the table opens LabelScreen.
        click(pos, ItemStack.EMPTY);
        render(LabelScreen.class);

        // The typed text goes to the estate field, the site button moves input to the site field,
        // and save stores the label on the table and closes the screen.
        type("Weingut Sonnenhang");
        press("terroir.label.site");
        type("Am Hang");
        press("terroir.label.save");
        LabellingTableBlockEntity table = (LabellingTableBlockEntity) level.getBlockEntity(pos);
        // The expected Label is built through the same cleaning; both names already clean to
        // themselves.
        assertEquals(new Label("Weingut Sonnenhang", "Am Hang"), table.label());
        assertNull(mc.screen);
    }

    @Test
    void itemPropertiesPickTheLooks() {
        // Merlot reads red 1 and condition 0; noble Riesling reads red 0 and condition 0.5.
        assertEquals(1f, look(grapesStack(Variety.MERLOT, GrapeData.Condition.NORMAL), "red"));
        assertEquals(0f, look(grapesStack(Variety.MERLOT, GrapeData.Condition.NORMAL), "condition"));
        assertEquals(0f, look(grapesStack(Variety.RIESLING, GrapeData.Condition.NOBLE), "red"));
        assertEquals(0.5f, look(grapesStack(Variety.RIESLING, GrapeData.Condition.NOBLE), "condition"));

        ItemStack pail = new ItemStack(ModItems.PAIL.get());
        PailItem.fill(pail, Cellar.crush(grapes(Variety.MERLOT, GrapeData.Condition.NORMAL), true), 80);
        // A pail filled with 80 of crushed Merlot must shows content 0.25.
        assertEquals(0.25f, look(pail, "content"));

        // Red and label each show: a labelled white and a labelled red look different.
        assertEquals(2 / 3f, look(labelledBottle(0), "bottle"));
        // The white (colour 0) reads 2/3 and the red (colour 400) reads 1.
        assertEquals(1f, look(labelledBottle(400), "bottle"));
    }

    // ---- a player's hands and eyes ----

    /** A right click with the stack in the main hand, handled as the server's game mode does. */
    private void click(BlockPos pos, ItemStack stack) {
        // The player stands 2.5 blocks toward +Z from the block, matching the hit on its south
        // face at the block's centre.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);
        // A SUCCESS ends the click here. PASS_TO_DEFAULT_BLOCK_INTERACTION tries the empty-hand
        // use first. Any other result, or an empty-hand use that does not consume, goes on to the
        // item's useOn, which is skipped only for an empty stack.
        ItemInteractionResult result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
        if (result == ItemInteractionResult.SUCCESS) return;
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(level, player, hit).consumesAction()) return;
        if (!stack.isEmpty()) stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** Draws the open screen as a frame does; every string drawn is English text, not a key. */
    private List<String> render(Class<? extends Screen> type) {
        Screen screen = assertInstanceOf(type, mc.screen);
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, 0, 0, 0f);
        List<String> texts = graphics.texts();
        // Each screen must draw some text, no untranslated terroir. key, and no missing texture.
        assertFalse(texts.isEmpty());
        assertEquals(List.of(), texts.stream().filter(text -> text.contains("terroir.")).toList());
        assertTrue(graphics.missingTextures().isEmpty(), graphics.missingTextures()::toString);
        return texts;
    }

    /** The widget of the open screen that shows this text. */
    private AbstractWidget widget(String key) {
        // Widgets are matched by their translated text, so a key with no translation finds
        // nothing; orElseThrow then fails the test.
        String text = Component.translatable(key).getString();
        return mc.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(widget -> widget.getMessage().getString().equals(text)).findFirst().orElseThrow();
    }

    private void press(String key) {
        AbstractWidget widget = widget(key);
        // Clicks one pixel inside the widget's top-left corner with button 0, and requires the
        // screen to accept the click.
        assertTrue(mc.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0));
    }

    private void type(String text) {
        // Sends one charTyped call per character, as separate keystrokes would.
        text.chars().forEach(c -> mc.screen.charTyped((char) c, 0));
    }

    // ---- stacks ----

    private float look(ItemStack stack, String property) {
        // Reads the registered property terroir:<property> for the stack with seed 0, the value
        // the item models choose their look by.
        return ItemProperties.getProperty(stack, ResourceLocation.fromNamespaceAndPath("terroir", property))
                .call(stack, level, player, 0);
    }

    private static GrapeData grapes(Variety variety, GrapeData.Condition condition) {
        // Uses the variety's own sugar and acid, with the other values fixed, so only the variety
        // and condition change between calls.
        return GrapeData.of(variety, 12, variety.sugar, variety.acid, 1.0, 1.0, 0.8, condition, true);
    }

    private static ItemStack grapesStack(Variety variety, GrapeData.Condition condition) {
        ItemStack stack = new ItemStack(ModItems.GRAPES.get());
        // The grape data is set in the GRAPES component, where the item properties read it.
        stack.set(ModComponents.GRAPES.get(), grapes(variety, condition));
        return stack;
    }

    private static ItemStack labelledBottle(int colour) {
        ItemStack stack = new ItemStack(ModItems.WINE_BOTTLE.get());
        // Only the colour differs between bottles, and both carry the same label, so any
        // difference in look comes from colour alone.
        stack.set(ModComponents.WINE.get(), new Wine(Share.single("merlot"), 12, Wine.day(12, 280), 70, "normal",
                new Analysis(2, 60, 120), new Extract(colour, 100, 300, 0), Faults.NONE, false, false, 0));
        stack.set(ModComponents.LABEL.get(), new Label("Weingut Sonnenhang", "Am Hang"));
        return stack;
    }
}
