package com.obnerel.terroir.world;

import com.obnerel.terroir.vine.SoilType;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Which blocks are soil for {@link SiteScanner}, and which a vine may root in. */
public final class Soils {

    /**
     * The ground a vine may stand on: the dirts, farmland, sand, gravel and clay. Its members come
     * from the data tag terroir:topsoil.
     */
    public static final TagKey<Block> TOPSOIL = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("terroir", "topsoil"));

    private Soils() {}

    /** The soil a block is, or NONE for anything that is no soil (stone, air, wood...). */
    public static SoilType of(BlockState state) {
        // The named blocks come first, since podzol, moss and mud are in the dirt tag too.
        if (state.is(Blocks.PODZOL) || state.is(Blocks.MOSS_BLOCK)) return SoilType.HUMUS;
        if (state.is(Blocks.CLAY) || state.is(Blocks.MUD)) return SoilType.CLAY;
        if (state.is(Blocks.SAND) || state.is(Blocks.RED_SAND)) return SoilType.SAND;
        if (state.is(Blocks.GRAVEL)) return SoilType.GRAVEL;
        if (state.is(Blocks.CALCITE)) return SoilType.LIMESTONE;
        if (state.is(Blocks.DEEPSLATE)) return SoilType.SLATE;
        if (state.is(Blocks.BASALT) || state.is(Blocks.TUFF)) return SoilType.VOLCANIC;
        if (state.is(Blocks.GRANITE)) return SoilType.GRANITE;
        if (state.is(BlockTags.DIRT) || state.is(Blocks.FARMLAND)) return SoilType.LOAM;
        return SoilType.NONE;
    }
}
