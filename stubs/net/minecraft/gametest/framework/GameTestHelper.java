// Stand-in for Minecraft's GameTestHelper: a game test's view of its own region of the level, with positions relative to the region's corner.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final Runnable onSuccess;

    /** Stand-in form: the test's region starts at origin; onSuccess is what succeed() reports to. */
    public GameTestHelper(ServerLevel level, BlockPos origin, Runnable onSuccess) {
        this.level = level;
        this.origin = origin;
        this.onSuccess = onSuccess;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos pos) {
        return origin.offset(pos);
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        return (T) level.getBlockEntity(absolutePos(pos));
    }

    /** A player without a client (no connection), in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        ServerPlayer player = new ServerPlayer(level, "test-mock-player");
        player.setGameMode(gameType);
        return player;
    }

    /** A server player with a connection, in survival, as one that joined the level. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level, "test-mock-player");
        player.connection = new ServerGamePacketListenerImpl(player);
        return player;
    }

    public void succeed() {
        onSuccess.run();
    }
}
