// Stand-in for Minecraft's Vec3i: three integer coordinates.
package net.minecraft.core;

public class Vec3i {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    /**
     * The game's setters return the vector for chaining, while these return nothing.
     */
    protected void setX(int x) { this.x = x; }

    protected void setY(int y) { this.y = y; }

    protected void setZ(int z) { this.z = z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
}
