// Stand-in for Minecraft's ChatFormatting: the text colours (code and RGB value).
package net.minecraft;

/**
 * Seven colours only, while the game's enum has sixteen plus style codes.
 */
public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00),
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), YELLOW('e', 0xFFFF55);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
