// Stand-in host part for JEI: constructs the @JeiPlugin classes and records the categories, recipes and catalysts they register.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class Jei {
    private static Jei started;

    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    private Jei() {}

    /** For the launcher, after client setup: loads the plugins if this run has JEI present. */
    public static Jei start() {
        if (!ModList.get().isLoaded("jei")) return null;
        started = load();
        started.categories.forEach((type, category) -> System.out.println("JEI category " + type.getUid() + ": "
                + category.getTitle().getString() + ", " + started.recipes.getOrDefault(type, List.of()).size()
                + " recipes, " + started.catalysts.getOrDefault(type, List.of()).size() + " catalysts"));
        return started;
    }

    /** What start() loaded, or null when JEI is absent. */
    public static Jei started() {
        return started;
    }

    /** Constructs every @JeiPlugin class and calls it in JEI's order: categories, recipes, catalysts. */
    public static Jei load() {
        Jei jei = new Jei();
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : Launcher.classes(Launcher.MOD_PACKAGE)) {
            if (!type.isAnnotationPresent(JeiPlugin.class)) continue;
            try {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct JEI plugin " + type.getName(), e);
            }
        }
        IGuiHelper guiHelper = new IGuiHelper() {
            @Override
            public IDrawable createDrawableItemStack(ItemStack ingredient) {
                return (g, x, y) -> g.renderItem(ingredient, x, y);
            }

            @Override
            public IDrawable getSlotDrawable() {
                // An 18 x 18 slot: dark top-left edge, light bottom-right edge, grey inside.
                return (g, x, y) -> {
                    // Drawn with three solid fills rather than JEI's slot texture, so it only
                    // approximates JEI's look.
                    g.fill(x, y, x + 18, y + 18, 0xFF373737);
                    g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFFFFFFF);
                    g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
                };
            }
        };
        IRecipeCategoryRegistration categoryRegistration = new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
                for (IRecipeCategory<?> category : recipeCategories) {
                    if (jei.categories.putIfAbsent(category.getRecipeType(), category) != null) {
                        throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
                    }
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return () -> guiHelper;
            }
        };
        IRecipeRegistration recipeRegistration = new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
                jei.category(recipeType);
                for (T recipe : recipes) {
                    if (!recipeType.getRecipeClass().isInstance(recipe)) {
                        throw new IllegalArgumentException(recipe + " is not a " + recipeType.getRecipeClass().getName());
                    }
                    jei.recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).add(recipe);
                }
            }
        };
        IRecipeCatalystRegistration catalystRegistration = (ingredient, recipeTypes) -> {
            for (RecipeType<?> type : recipeTypes) {
                jei.category(type);
                jei.catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
            }
        };
        // Only these three phases run. JEI also calls a plugin's other methods, such as the item
        // subtype and GUI handler registrations and onRuntimeAvailable, and none of those are
        // called here.
        plugins.forEach(plugin -> plugin.registerCategories(categoryRegistration));
        plugins.forEach(plugin -> plugin.registerRecipes(recipeRegistration));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(catalystRegistration));
        return jei;
    }

    /** The registered category of a type; JEI refuses recipes and catalysts for a type without one. */
    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        IRecipeCategory<?> category = categories.get(type);
        if (category == null) throw new IllegalArgumentException("No recipe category for " + type.getUid());
        return (IRecipeCategory<T>) category;
    }
}
