// Stand-in for Minecraft's DataFixTypes: named by SavedData.Factory; the stand-in upgrades no data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
