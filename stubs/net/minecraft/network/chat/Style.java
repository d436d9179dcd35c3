// Stand-in for Minecraft's Style: how text is drawn (here only its colour).
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public record Style(@Nullable TextColor getColor) {
    public static final Style EMPTY = new Style(null);

    public Style applyFormat(ChatFormatting format) {
        return new Style(new TextColor(format.getColor()));
    }
}
