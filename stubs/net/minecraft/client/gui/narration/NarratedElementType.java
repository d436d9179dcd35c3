// Stand-in for Minecraft's NarratedElementType: the kind of text a narrated widget gives.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
