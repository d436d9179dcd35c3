// Stand-in for Minecraft's client: the one player, the open screen and the font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Minecraft {
    /** The GUI size of the game's default 854 x 480 window at GUI scale 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public Screen screen;
    /** In this single-player stand-in the client's player is the server's player. */
    public ServerPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Stand-in extra: the client joins the level as its one player. */
    public ServerPlayer join(ServerLevel level) {
        ServerPlayer joined = new ServerPlayer(level, "Player");
        joined.connection = new ServerGamePacketListenerImpl(joined);
        this.player = joined;
        return joined;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** There is one thread here, so tasks for the client thread run at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
