// Stand-in for Minecraft's HitResult: where a look or click met something.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }
}
