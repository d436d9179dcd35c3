// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);

    private MapColor(int id, int col) {
    }
}
