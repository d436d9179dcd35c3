// Stand-in for Minecraft's ServerPlayer: a player on the server, with a game mode and advancements.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** Null for a player without a client (a mock player). */
    @Nullable
    public ServerGamePacketListenerImpl connection;
    private GameType gameMode = GameType.SURVIVAL;
    private PlayerAdvancements advancements;

    /** Stand-in form: a player named {@code name} in {@code level}, in survival. */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** True when the mode changed. */
    public boolean setGameMode(GameType gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        return true;
    }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) {
            advancements = new PlayerAdvancements(this);
        }
        return advancements;
    }
}
