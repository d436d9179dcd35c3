/*
 * Keeps a vine block's visible state in step with its GrapevineBlockEntity, which holds the care
 * counters and builds VineReports. Random ticks and most interactions call refresh, which
 * evaluates the vine for the current VineCalendar date and rewrites STAGE, RED and FROZEN only
 * when one of them differs. Using an item branches by tool. Copper spray goes through spray().
 * Shears pick leftover fruit or prune when dormant, thin at fruit set, or harvest from veraison
 * on. An empty hand picks ripe fruit or shows a status line. pick and grapesOf build the grape
 * stack, and only pick also marks the vine harvested.
 */
package com.obnerel.terroir.block;

import com.obnerel.terroir.Config;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.item.VineCuttingItem;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.registry.ModItems;
import com.obnerel.terroir.registry.ModTags;
import com.obnerel.terroir.vine.Care;
import com.obnerel.terroir.vine.GrapeData;
import com.obnerel.terroir.vine.Phase;
import com.obnerel.terroir.vine.Training;
import com.obnerel.terroir.vine.VineReport;
import com.obnerel.terroir.vine.Viticulture;
import com.obnerel.terroir.world.Advance;
import com.obnerel.terroir.world.Soils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A trained vine plant: bush, trellis line or pergola. Tend it, spray, harvest. */
public class GrapevineBlock extends Block implements EntityBlock {
    /**
     * Only the trellis shape reads the axis, picking the X or Z trellis box. Default placement
     * uses X.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    /** Canopy colour, so red and white vines read apart from a distance. */
    public static final BooleanProperty RED = BooleanProperty.create("red");
    /** Growth stage 0-7 shown by the block, see {@link #stage}. */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 7);
    /** The year's crop froze on the vine (GrapeData.Condition.FROZEN). */
    public static final BooleanProperty FROZEN = BooleanProperty.create("frozen");

    /**
     * Fixed per block instance. It decides the shape and the survival rule, and
     * GrapevineBlockEntity.care reads it back through the block for the Care record.
     */
    private final Training training;

    public GrapevineBlock(BlockBehaviour.Properties properties, Training training) {
        super(properties);
        this.training = training;
        // A fresh vine starts bare, white and unfrozen; the first refresh sets the real stage and
        // colour.
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.X)
                .setValue(RED, false)
                .setValue(STAGE, 0)
                .setValue(FROZEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, RED, STAGE, FROZEN);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GrapevineBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The switch covers all three training forms, so a new Training constant would have to be
        // added here.
        return switch (training) {
            case TRELLIS -> state.getValue(AXIS) == Direction.Axis.X ? TrellisBlock.SHAPE_X : TrellisBlock.SHAPE_Z;
            case PERGOLA -> TrellisBlock.SHAPE_POST;
            case BUSH -> SHAPE_BUSH;
        };
    }

    public Training training() {
        return training;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Bush vines need topsoil beneath them; trained vines stand on their support.
        return training != Training.BUSH || level.getBlockState(pos.below()).is(Soils.TOPSOIL);
    }

    @Override
    protected BlockState updateShape(
            BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos nPos) {
        // Only a change below is checked. A bush vine whose topsoil is removed turns to air;
        // trained vines always survive here because canSurvive returns true for them.
        return dir == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, dir, neighbor, level, pos, nPos);
    }

    /**
     * Sprays the vine if it is in the green season before veraison. Returns the
     * season's spray count, -1/-2 as refused by the vine, or -3 if spraying is not possible now.
     */
    public static int spray(ServerLevel level, BlockPos pos, VineCalendar.VineDate date) {
        // -3 also covers a position without a vine entity.
        if (!(level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine)) return -3;
        var report = vine.report(level, date);
        var ph = report.phase();
        // The veraison check is inclusive: with veraison on day 200, a spray on day 200 is already
        // refused.
        if (ph == Phase.DORMANT
                || ph == Phase.LEAF_FALL
                || date.day() >= report.veraison()) {
            return -3;
        }
        // The block entity returns -1 at the spray cap, -2 when the last spray was less than
        // SPRAY_GAP days ago, or the new count.
        return vine.spray(date);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Every vine ticks randomly, so its look follows the calendar even if nobody touches it.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        refresh(level, pos);
    }

    /** Block stage for the vine's phase; fruit on the vine changes the look from fruit set on. */
    public static int stage(VineReport report, boolean fruit) {
        // A vine still holding fruit in DORMANT or LEAF_FALL shows stage 6, the overripe look.
        // Only a fruitless vine in leaf fall shows 7.
        return switch (report.phase()) {
            case DORMANT -> fruit ? 6 : 0;
            case BUDBREAK -> 1;
            case GROWTH -> 2;
            case FLOWERING -> 3;
            case FRUIT_SET, RIPENING -> fruit ? 4 : 2;
            case RIPE -> fruit ? 5 : 2;
            case OVERRIPE -> fruit ? 6 : 2;
            case LEAF_FALL -> fruit ? 6 : 7;
        };
    }

    /** Re-evaluate the vine and update the block state to match. */
    public static VineReport refresh(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine)) return null;
        var date = VineCalendar.now(level);
        var report = vine.report(level, date);
        BlockState state = level.getBlockState(pos);
        // Once harvested, the vine counts as fruitless, so the stage falls back to the bare look.
        boolean fruit = report.fruit() && !vine.harvested();
        int stage = stage(report, fruit);
        boolean red = vine.variety().red;
        // Frost is shown only while fruit hangs; a frozen but harvested crop shows unfrozen.
        boolean frozen = fruit && report.condition() == GrapeData.Condition.FROZEN;
        // The block is written only when something differs, so repeated refreshes cause no extra
        // block updates.
        if (state.getValue(STAGE) != stage
                || state.getValue(RED) != red
                || state.getValue(FROZEN) != frozen) {
            level.setBlock(
                    pos, state.setValue(STAGE, stage).setValue(RED, red).setValue(FROZEN, frozen), Block.UPDATE_ALL);
        }
        return report;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack held,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        boolean shears = held.is(ModTags.PRUNING_SHEARS);
        boolean spray = held.is(ModItems.COPPER_SPRAY.get());
        // The gauge has its own use; the vine does nothing with it.
        if (held.is(ModItems.VINEYARD_GAUGE.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (!shears && !spray) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client just reports success; counters, sounds and messages are handled on the
        // server.
        if (!(level instanceof ServerLevel sl)) return ItemInteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine)) {
            return ItemInteractionResult.SUCCESS;
        }
        var date = VineCalendar.now(level);
        var report = vine.report(sl, date);
        var phase = report.phase();

        if (spray) {
            int points = spray(sl, pos, date);
            if (points == -3) say(player, "terroir.msg.spray_wrong_time");
            else if (points == -1) say(player, "terroir.msg.spray_enough");
            else if (points == -2)
                say(player, "terroir.msg.spray_too_soon", vine.lastSpray() + Viticulture.SPRAY_GAP - date.day());
            else {
                // The spray item is used up only after a successful spray; refusals keep it.
                held.consume(1, player);
                level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.8f, 1.2f);
                // FULL_SPRAYS is the season's spray cap shown next to the count.
                say(player, "terroir.msg.sprayed", points, Care.FULL_SPRAYS);
                Advance.grant(player, "spray");
            }
            return ItemInteractionResult.SUCCESS;
        }

        if (phase == Phase.DORMANT) {
            // Late in the year: pick leftover fruit, or prune for next season.
            boolean propagate = date.day() >= Viticulture.WINTER;
            // Leftover fruit in winter is picked before any pruning, so one click never does both.
            if (propagate && report.fruit() && !vine.harvested()) {
                harvest(sl, pos, vine, report, date, player);
                damage(held, player, hand);
                return ItemInteractionResult.SUCCESS;
            }
            // Pruning level before this cut; the first cut on a vine two years or older gives a cutting.
            int pruned = propagate ? vine.nextPruning() : vine.care(date).pruning();
            // Pruning level after this cut, or -1 once the level already reached Care.MAX_PRUNING.
            int rods = vine.prune(date, propagate);
            if (rods < 0) {
                say(player, "terroir.msg.prune_enough");
                return ItemInteractionResult.SUCCESS;
            }
            // Age is planting year to current year, so a vine planted two years earlier qualifies
            // on its first cut of the count.
            if (pruned == 0 && vine.care(date).age() >= 2) {
                Block.popResource(level, pos, VineCuttingItem.of(vine.variety()));
                Advance.grant(player, "propagate");
            }
            Advance.grant(player, "prune");
            damage(held, player, hand);
            level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 0.8f, 1.0f);
            // Message key is built from the new level, e.g. a second cut gives
            // "terroir.pruning.2".
            say(player, "terroir.msg.pruned", Component.translatable("terroir.pruning." + rods));
            refresh(sl, pos);
            return ItemInteractionResult.SUCCESS;
        }

        // Recomputed here because the dormant branch above returns before using it.
        boolean fruit = report.fruit() && !vine.harvested();
        // Thinning happens only at fruit set with fruit hanging. MAX_THINNED in the message is the
        // thinning cap.
        if (phase == Phase.FRUIT_SET && fruit) {
            int removed = vine.thin(date);
            if (removed < 0) say(player, "terroir.msg.thin_enough");
            else {
                damage(held, player, hand);
                level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 0.8f, 1.3f);
                say(player, "terroir.msg.thinned", removed, Care.MAX_THINNED);
            }
            return ItemInteractionResult.SUCCESS;
        }
        // Shears harvest from veraison onward, even before ripeness reaches 1.0, unlike the
        // empty-hand pick.
        if (fruit && date.day() >= report.veraison()) {
            harvest(sl, pos, vine, report, date, player);
            damage(held, player, hand);
            return ItemInteractionResult.SUCCESS;
        }
        // Reached in growth phases, or when fruit is gone or not yet at veraison.
        say(player, "terroir.msg.nothing_to_cut");
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // With something in the main hand, PASS lets the item's own use run instead.
        if (!(level instanceof ServerLevel sl)) {
            return player.getMainHandItem().isEmpty() ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        if (!(level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine)) {
            return player.getMainHandItem().isEmpty() ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        var date = VineCalendar.now(level);
        var report = vine.report(sl, date);
        boolean fruit = report.fruit() && !vine.harvested();

        // Picking by hand needs full ripeness (1.0 or more) and an empty main hand; otherwise the
        // click shows status.
        if (fruit && report.ripeness() >= 1.0 && player.getMainHandItem().isEmpty()) {
            harvest(sl, pos, vine, report, date, player);
            return InteractionResult.SUCCESS;
        }
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;

        // Status shows translated variety and phase names plus the vine's age in years.
        say(
                player,
                "terroir.msg.status",
                Component.translatable("terroir.variety." + vine.variety().id()),
                Component.translatable("terroir.phase." + report.phase().id()),
                vine.care(date).age());
        // A status click also brings the block look up to date.
        refresh(sl, pos);
        return InteractionResult.SUCCESS;
    }

    private static void harvest(
            ServerLevel level,
            BlockPos pos,
            GrapevineBlockEntity vine,
            VineReport report,
            VineCalendar.VineDate date,
            Player player) {
        // Passing true records the grapes as hand-picked.
        ItemStack bunches = pick(level, pos, vine, report, date, true);
        Advance.grant(player, "harvest");
        // Picking at or above Advance.FINE_QUALITY also grants the fine harvest advancement.
        if (bunches.get(ModComponents.GRAPES.get()).quality() >= Advance.FINE_QUALITY) Advance.grant(player, "fine_harvest");
        // If the inventory cannot take the whole stack, it drops at the vine instead.
        if (!player.getInventory().add(bunches)) {
            Block.popResource(level, pos, bunches);
        }
        level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0f, 0.9f);
    }

    /** Picks the grapes of this vine and marks it harvested for the season. */
    public static ItemStack pick(
            ServerLevel level,
            BlockPos pos,
            GrapevineBlockEntity vine,
            VineReport report,
            VineCalendar.VineDate date,
            boolean hand) {
        // The stack is built from the report passed in before the vine is marked harvested. The
        // refresh afterwards then shows the fruitless stage.
        var bunches = grapesOf(vine, report, date, hand);
        vine.markHarvested(date);
        refresh(level, pos);
        return bunches;
    }

    /** The grapes a picking would yield at this vine, without marking it harvested. */
    public static ItemStack grapesOf(
            GrapevineBlockEntity vine, VineReport report, VineCalendar.VineDate date, boolean hand) {
        // Bunches times the yield multiplier, rounded, at least 1: 5.4 bunches at 1.5 gives 8.1,
        // so 8. The stack is capped at 64 below.
        int count = Math.max(1, (int) Math.round(report.bunches() * Config.YIELD_MULTIPLIER.get()));
        var stack = new ItemStack(ModItems.GRAPES.get(), Math.min(count, 64));
        // The grape component comes from the report for the variety, the current year and the hand
        // flag.
        stack.set(
                ModComponents.GRAPES.get(),
                report.grapes(vine.variety(), date.year(), hand));
        return stack;
    }

    private static void damage(ItemStack stack, Player player, InteractionHand hand) {
        // Tools without durability are left as they are.
        if (stack.isDamageableItem()) {
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        }
    }

    private static void say(Player player, String key, Object... args) {
        // true sends the message to the action bar rather than the chat.
        player.displayClientMessage(Component.translatable(key, args), true);
    }

    /** Middle-click a vine: you get a cutting of that variety. */
    @Override
    public ItemStack getCloneItemStack(
            BlockState state, HitResult target, LevelReader level,
            BlockPos pos, Player player) {
        // A vine without its entity falls back to a plain cutting with no variety set.
        if (level.getBlockEntity(pos) instanceof GrapevineBlockEntity vine) {
            return VineCuttingItem.of(vine.variety());
        }
        return new ItemStack(ModItems.VINE_CUTTING.get());
    }

    /**
     * Box in pixel units: 8 wide and deep, centred, 12 tall from the block's floor.
     */
    static final VoxelShape SHAPE_BUSH = Block.box(4, 0, 4, 12, 12, 12);
}
