// Stand-in for Minecraft's DisplayInfo: how an advancement shows (kept as its data, nothing is drawn).
package net.minecraft.advancements;

import com.google.gson.JsonObject;

public class DisplayInfo {
    private final JsonObject json;

    /** Stand-in form: the "display" object of the advancement's data file. */
    public DisplayInfo(JsonObject json) {
        this.json = json;
    }
}
