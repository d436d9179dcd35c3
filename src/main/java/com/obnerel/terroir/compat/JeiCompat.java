/*
 * Adds JEI categories that walk each grape variety through the crusher, press, fermenter and
 * barrel. Kind supplies the id, block item and recipe type, which categories, catalysts and
 * recipes all take from it, so the three stay in step. registerRecipes builds sample steps by
 * running one sample bunch per variety through the Cellar functions in order. The output pail of
 * each step is the input of the next. Category lays out one step as an input slot, the vessel as
 * catalyst, an output slot, two drawn arrows and three lines of text.
 */
package com.obnerel.terroir.compat;

import com.obnerel.terroir.cellar.Cellar;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Vessel;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.registry.ModBlocks;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Variety;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** JEI categories showing the cellar vessels' steps from grapes to aged wine. */
@JeiPlugin
public class JeiCompat implements IModPlugin {
    /**
     * The id this plugin reports to JEI through getPluginUid.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("terroir", "jei");

    /** The four vessels that deal straight in grapes, must, and wine. */
    public enum Kind {
        /**
         * Kind.values() drives category, catalyst and recipe registration, so this order is the
         * order they are registered in.
         */
        CRUSHER, PRESS, FERMENTER, BARREL;

        /**
         * The lower-case name feeds both translation keys and the recipe type path; for example
         * FERMENTER gives "fermenter", then "terroir.jei.fermenter" and "cellar_fermenter".
         */
        String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * A new stack is built on each call from the matching block item.
         */
        ItemStack block() {
            return new ItemStack(switch (this) {
                case CRUSHER -> ModBlocks.CRUSHER_ITEM.get();
                case PRESS -> ModBlocks.BASKET_PRESS_ITEM.get();
                case FERMENTER -> ModBlocks.FERMENTER_ITEM.get();
                case BARREL -> ModBlocks.OAK_BARREL_ITEM.get();
            });
        }

        /**
         * Each call creates a new RecipeType from the same namespace "terroir" and path "cellar_"
         * plus the id.
         */
        RecipeType<Step> type() {
            return RecipeType.create("terroir", "cellar_" + id(), Step.class);
        }
    }

    /** One vessel step shown in JEI: its inputs and the item it hands back. */
    public record Step(Kind kind, List<ItemStack> inputs, ItemStack output) { }

    @Override public ResourceLocation getPluginUid() { return UID; }

    /** A JEI category for one vessel kind: input slot, vessel, output slot and three lines of text. */
    private static final class Category implements IRecipeCategory<Step> {
        /**
         * Category size in GUI pixels; the slot x positions 18, 72 and 126 and the text room of
         * WIDTH - 6 are laid out against it.
         */
        private static final int WIDTH = 160;
        private static final int HEIGHT = 62;
        private static final int TEXT = 0x404040;

        private final Kind kind;
        private final RecipeType<Step> type;
        private final IDrawable icon;
        private final IDrawable slot;

        Category(IGuiHelper helper, Kind kind) {
            this.kind = kind;
            this.type = kind.type();
            // The icon is the vessel's own block item.
            this.icon = helper.createDrawableItemStack(kind.block());
            // One slot background is kept and drawn twice in draw, behind the input and output
            // slots only.
            this.slot = helper.getSlotDrawable();
        }

        @Override public RecipeType<Step> getRecipeType() { return type; }

        @Override public Component getTitle() {
            return Component.translatable("terroir.jei." + kind.id());
        }

        @Override public IDrawable getIcon() { return icon; }

        @Override public int getWidth() { return WIDTH; }

        @Override public int getHeight() { return HEIGHT; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, Step step, IFocusGroup focuses) {
            // All three slots sit at y 4; the backgrounds in draw are one pixel up and left of the
            // input and output slots to frame them, and the catalyst gets none.
            builder.addSlot(RecipeIngredientRole.INPUT, 18, 4).addItemStacks(step.inputs());
            builder.addSlot(RecipeIngredientRole.CATALYST, 72, 4).addItemStack(step.kind().block());
            builder.addSlot(RecipeIngredientRole.OUTPUT, 126, 4).addItemStack(step.output());
        }

        @Override
        public void draw(Step step, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            slot.draw(graphics, 17, 3);
            slot.draw(graphics, 125, 3);
            // The arrows at x 42 and 96 fill the gaps between the input and catalyst slots and
            // between the catalyst and output slots.
            arrow(graphics, 42);
            arrow(graphics, 96);
            Font font = Minecraft.getInstance().font;
            // Three lines come from keys ending ".1" to ".3", drawn at y 26, 38 and 50 inside the
            // 62-pixel height.
            for (int i = 1; i <= 3; i++) {
                line(graphics, font, Component.translatable("terroir.jei." + kind.id() + "." + i), 3, 14 + i * 12);
            }
        }

        /**
         * Draws a 16 by 2 shaft at y 11 to 13, then four one-pixel columns that shrink from y 8 to
         * 16 down to y 11 to 13 to form the head.
         */
        private static void arrow(GuiGraphics graphics, int x) {
            graphics.fill(x, 11, x + 16, 13, 0xFF8B8B8B);
            for (int i = 0; i < 4; i++) {
                graphics.fill(x + 16 + i, 8 + i, x + 17 + i, 16 - i, 0xFF8B8B8B);
            }
        }

        // Draws one line, shrunk to fit when it is wider than the category.
        private static void line(GuiGraphics graphics, Font font, Component text, int x, int y) {
            // The room is 154 pixels, leaving 3 pixels on each side with the x of 3 that draw
            // passes.
            int room = WIDTH - 6;
            int width = font.width(text);
            if (width <= room) {
                graphics.drawString(font, text, x, y, TEXT, false);
                return;
            }
            // For example, text 200 wide gets a scale of 0.77, and the y offset of (1 - 0.77) * 4,
            // about 0.9, moves the shrunk line toward the middle of the unscaled line.
            float scale = (float) room / width;
            // Push and pop keep the translate and scale from affecting anything drawn after this
            // line.
            graphics.pose().pushPose();
            graphics.pose().translate(x, y + (1 - scale) * 4, 0);
            graphics.pose().scale(scale, scale, 1);
            graphics.drawString(font, text, 0, 0, TEXT, false);
            graphics.pose().popPose();
        }
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper helper = registration.getJeiHelpers().getGuiHelper();
        // One category is created for each Kind.
        for (Kind kind : Kind.values()) {
            registration.addRecipeCategories(new Category(helper, kind));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (Kind kind : Kind.values()) {
            // The vessel block is registered as catalyst, so looking it up in JEI leads to its
            // category.
            registration.addRecipeCatalyst(kind.block(), kind.type());
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The four lists are filled in one pass over the varieties, one step per variety in each.
        List<Step> crush = new ArrayList<>();
        List<Step> press = new ArrayList<>();
        List<Step> ferment = new ArrayList<>();
        List<Step> barrel = new ArrayList<>();

        for (Variety variety : Variety.values()) {
            // A sample bunch of each variety, run through the real cellar steps.
            GrapeData grape = GrapeData.of(
                    variety, 1, variety.sugar, variety.acid, 1.0, 1.0, 0.8, GrapeData.Condition.NORMAL, true);
            // The grapes stack carries the sample data as a component, so JEI shows it as that
            // variety's grapes.
            ItemStack grapes = new ItemStack(ModItems.GRAPES.get());
            grapes.set(ModComponents.GRAPES.get(), grape);

            // Only red varieties are macerated after crushing, so the press input for a red
            // differs from that of a white of the same sugar and acid.
            Must mash = Cellar.crush(grape, true);
            if (variety.red) {
                mash = Cellar.macerate(mash, 8.0);
            }
            // Only the must half of the press result is kept for the later steps.
            Must free = Cellar.press(mash, 0.6).must();
            // Red and white varieties get different second arguments to ferment; the remaining
            // arguments are the same for every variety.
            Wine wine = Cellar.ferment(free, variety.red ? 26.0 : 16.0, 1.0, Wine.day(1, 300));
            // The fermented wine is aged in new oak to give the barrel step's output.
            Wine oaked = Cellar.age(wine, Vessel.OAK_NEW, 180, true);

            // Each step's output pail is the next step's input; the press slot gets both the mash
            // pail and the grapes as alternatives in a single slot.
            crush.add(new Step(Kind.CRUSHER, List.of(grapes), pail(mash)));
            press.add(new Step(Kind.PRESS, List.of(pail(mash), grapes), pail(free)));
            ferment.add(new Step(Kind.FERMENTER, List.of(pail(free)), pail(wine)));
            barrel.add(new Step(Kind.BARREL, List.of(pail(wine)), pail(oaked)));
        }

        // Each list is registered under the recipe type of its own kind.
        registration.addRecipes(Kind.CRUSHER.type(), crush);
        registration.addRecipes(Kind.PRESS.type(), press);
        registration.addRecipes(Kind.FERMENTER.type(), ferment);
        registration.addRecipes(Kind.BARREL.type(), barrel);
    }

    /**
     * Fills a new pail to PailItem.CAPACITY; there are separate overloads for Must and Wine
     * because PailItem.fill has one for each.
     */
    private static ItemStack pail(Must must) {
        ItemStack stack = new ItemStack(ModItems.PAIL.get());
        PailItem.fill(stack, must, PailItem.CAPACITY);
        return stack;
    }

    private static ItemStack pail(Wine wine) {
        ItemStack stack = new ItemStack(ModItems.PAIL.get());
        PailItem.fill(stack, wine, PailItem.CAPACITY);
        return stack;
    }
}
