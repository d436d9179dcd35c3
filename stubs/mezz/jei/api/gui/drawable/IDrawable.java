// Stand-in for JEI's IDrawable: something JEI draws at an offset, such as an icon or a slot frame.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);
}
