/*
 * A grape plant that grows on dirt or topsoil and gives a vine cutting, either when cut with
 * pruning shears or when broken while unpicked. The PICKED state ties the parts together: shearing
 * sets it, random ticks run only while it is set and clear it again by chance, and both shearing
 * and drops read it to decide whether a cutting is given. The cutting's variety comes from
 * variety, which mixes the chunk coordinates into the world seed and passes that, with the climate
 * SiteScanner reports for the exact position, to WildVines.
 */
package com.obnerel.terroir.block;

import com.mojang.serialization.MapCodec;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.registry.ModTags;
import com.obnerel.terroir.vine.Variety;
import com.obnerel.terroir.vine.WildVines;
import com.obnerel.terroir.world.Advance;
import com.obnerel.terroir.world.SiteScanner;
import com.obnerel.terroir.world.Soils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wild grapes: pruning shears take a cutting, after which the plant slowly regrows.
 * The variety found depends on the site climate.
 */
public class WildVineBlock extends BushBlock {
    public static final MapCodec<WildVineBlock> CODEC = simpleCodec(WildVineBlock::new);
    /**
     * True once a cutting has been taken; while it holds, shearing and breaking give nothing, and
     * it is the only state that receives random ticks.
     */
    public static final BooleanProperty PICKED = BooleanProperty.create("picked");

    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 13, 14);

    public WildVineBlock(BlockBehaviour.Properties props) {
        super(props);
        // New vines start unpicked, so a placed vine can be sheared at once.
        registerDefaultState(stateDefinition.any().setValue(PICKED, false));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PICKED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground, BlockGetter level, BlockPos pos) {
        // Accepts anything in the dirt block tag plus the mod's topsoil block.
        return ground.is(BlockTags.DIRT) || ground.is(Soils.TOPSOIL);
    }

    /** The variety at this spot — deterministic per chunk from the site climate and world seed. */
    public static Variety variety(ServerLevel level, BlockPos pos) {
        // Shifting by 4 gives the chunk coordinate, flooring toward negative infinity, so x = 37
        // gives 2 and x = -1 gives -1; multiplying the int by a long constant makes each product a
        // long, and the two are combined into one cell value.
        long cell = (pos.getX() >> 4) * 341873128712L + (pos.getZ() >> 4) * 132897987541L;
        // XOR with the world seed makes the choice depend on the world as well as the chunk, while
        // the climate is read at the exact position.
        return WildVines.pick(SiteScanner.climate(level, pos), level.getSeed() ^ cell);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Unpicked vines receive no random ticks at all.
        return state.getValue(PICKED);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Regrowth is a 1-in-12 chance per random tick; UPDATE_ALL notifies neighbours and sends
        // the change to clients.
        if (random.nextInt(12) == 0) {
            level.setBlock(pos, state.setValue(PICKED, false), Block.UPDATE_ALL);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(ModTags.PRUNING_SHEARS)) {
            // Any other item falls through to the default block interaction.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server drops the cutting and changes state; on the client this branch is
        // skipped and SUCCESS is returned.
        if (level instanceof ServerLevel serverLevel) {
            if (state.getValue(PICKED)) {
                // Passing true shows the message on the action bar; the shears take no damage for
                // this attempt.
                player.displayClientMessage(Component.translatable("terroir.msg.wild_picked"), true);
                return ItemInteractionResult.SUCCESS;
            }
            // The cutting is dropped before PICKED is set, using the variety of this position.
            Block.popResource(level, pos, VineCuttingItem.of(variety(serverLevel, pos)));
            level.setBlock(pos, state.setValue(PICKED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 0.8f, 1.1f);
            // Shears that cannot be damaged skip durability loss; the hand decides which equipment
            // slot breaks.
            if (stack.isDamageableItem()) stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            Advance.grant(player, "wild_vine");
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Digging up an unpicked vine counts as finding it too.
        if (!state.getValue(PICKED)) Advance.grant(player, "wild_vine");
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        Vec3 origin = params.getOptionalParameter(LootContextParams.ORIGIN);
        // A picked vine drops nothing, so shearing and then breaking yields one cutting, not two;
        // without an origin no position exists to find the variety.
        if (state.getValue(PICKED) || origin == null) return List.of();
        // BlockPos.containing floors the origin vector back to a block position, which gives the
        // variety for that block.
        return List.of(VineCuttingItem.of(variety(params.getLevel(), BlockPos.containing(origin))));
    }
}
