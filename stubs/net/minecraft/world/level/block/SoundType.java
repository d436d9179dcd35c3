// Stand-in for Minecraft's SoundType: the sound set of a block (the stand-in plays none).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType(1.0f, 1.0f);
    public static final SoundType METAL = new SoundType(1.0f, 1.5f);
    public static final SoundType LANTERN = new SoundType(1.0f, 1.0f);
    public static final SoundType SWEET_BERRY_BUSH = new SoundType(1.0f, 1.0f);

    public SoundType(float volume, float pitch) {
    }
}
