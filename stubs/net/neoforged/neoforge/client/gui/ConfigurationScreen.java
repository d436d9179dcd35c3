// Stand-in for NeoForge's ConfigurationScreen: a mod's config screen that returns to the screen it came from.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Draws only the title, unlike NeoForge's screen, which lists the mod's config files to
        // edit.
        guiGraphics.drawString(font, title, 8, 8, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
