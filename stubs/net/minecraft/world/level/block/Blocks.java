// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests name, registered under "minecraft:".
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().noLootTable().air().replaceable()));
    /**
     * Stone and the other rock blocks here, like magma, lack the game's rule that the right tool
     * is needed for drops.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0f, 6.0f)));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().strength(0.75f)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5f, 6.0f)));
    public static final Block BASALT = register("basalt", new Block(Properties.of().strength(1.25f, 4.2f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f).randomTicks()));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().strength(0.5f)));
    public static final Block MUD = register("mud", new Block(Properties.of().strength(0.5f)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1f)));
    public static final Block CLAY = register("clay", new Block(Properties.of().strength(0.6f)));
    /**
     * Sand and gravel are plain blocks here, so they do not fall as the game's do.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().strength(0.5f)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6f)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6f).randomTicks()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().noLootTable().replaceable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().noCollission().noLootTable().replaceable()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()));
    /**
     * This is a plain block here: it gives no light and does not hurt entities on it, unlike the
     * game's magma block.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5f)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2f)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().strength(0.25f).noCollission()));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
