/*
 * Lets the player edit a label's estate and site names on a panel that borrows the cellar screen's
 * sheet texture, size, button metrics and colours. init builds two edit boxes seeded from the
 * LabelOpenPayload, plus two Flat buttons along the bottom. Save sends the block position and both
 * current texts to the server in a LabelSetPayload, then closes the screen; the close button
 * closes it without sending anything.
 */
package com.obnerel.terroir.client;

import com.obnerel.terroir.network.LabelOpenPayload;
import com.obnerel.terroir.network.LabelSetPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/** Screen for editing the estate and site names of a label. */
public class LabelScreen extends Screen {

    /**
     * Supplies the starting names and the block position that save sends back.
     */
    private final LabelOpenPayload data;
    /**
     * Both edit boxes are assigned in init, so they do not exist until the screen has been
     * initialised.
     */
    private EditBox estate;
    private EditBox site;

    public LabelScreen(LabelOpenPayload data) {
        super(Component.translatable("terroir.cellar.title.labelling"));
        this.data = data;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // The panel has the cellar screen's size, 344 × 218, here as in renderBackground and render.
        int x0 = (width - CellarScreen.W) / 2;
        int y0 = (height - CellarScreen.H) / 2;
        // 328 px is the panel width minus an 8 px margin on each side.
        int fieldW = 328;
        estate = new EditBox(font, x0 + 8, y0 + 62, fieldW, 16,
                Component.translatable("terroir.label.estate"));
        // Names are capped at 24 characters here, in the edit boxes.
        estate.setMaxLength(24);
        estate.setValue(data.estate());
        addRenderableWidget(estate);

        site = new EditBox(font, x0 + 8, y0 + 100, fieldW, 16,
                Component.translatable("terroir.label.site"));
        site.setMaxLength(24);
        site.setValue(data.site());
        addRenderableWidget(site);
        // The estate box takes focus first, so typing goes straight into it.
        setInitialFocus(estate);

        // Buttons sit 22 px above the panel's bottom edge.
        int y = y0 + CellarScreen.H - 22;
        addRenderableWidget(new Flat(x0 + 8, y, 80, Component.translatable("terroir.label.save"), true));
        addRenderableWidget(new Flat(x0 + 92, y, 80, Component.translatable("terroir.label.close"), false));
    }

    /**
     * Sends whatever the boxes hold at the moment of pressing.
     */
    private void save() {
        PacketDistributor.sendToServer(new LabelSetPayload(data.pos(), estate.getValue(), site.getValue()));
        onClose();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int x0 = (width - CellarScreen.W) / 2;
        int y0 = (height - CellarScreen.H) / 2;
        // Copies the whole panel from the top-left of the sheet, then the title strip from sheet
        // position (7, 46), 330 by 11 px, to y0 + 33.
        g.blit(CellarScreen.SHEET, x0, y0, 0, 0, CellarScreen.W, CellarScreen.H, CellarScreen.SHEET_W, CellarScreen.SHEET_H);
        // Strip under the title.
        g.blit(CellarScreen.SHEET, x0 + 7, y0 + 33, 7, 46, 330, 11, CellarScreen.SHEET_W, CellarScreen.SHEET_H);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The superclass runs first, drawing the background and the widgets, so the labels and
        // hint are drawn over them.
        super.render(g, mouseX, mouseY, partialTick);
        int x0 = (width - CellarScreen.W) / 2;
        int y0 = (height - CellarScreen.H) / 2;

        g.drawString(font, title, x0 + 8, y0 + 7, CellarScreen.HEAD, false);
        g.drawString(font, Component.translatable("terroir.label.estate"), x0 + 8, y0 + 50, CellarScreen.LABEL, false);
        g.drawString(font, Component.translatable("terroir.label.site"), x0 + 8, y0 + 88, CellarScreen.LABEL, false);

        // Hint text, wrapped to the field width.
        int line = y0 + 134;
        // The hint receives 8 as its argument and is wrapped at the field width of 328 px; each
        // line sits one pixel further apart than the font's line height.
        for (FormattedCharSequence part : font.split(
                Component.translatable("terroir.label.hint", 8), 328)) {
            g.drawString(font, part, x0 + 8, line, CellarScreen.LABEL, false);
            line += font.lineHeight + 1;
        }
    }

    /** A flat textured button that either saves or closes. */
    private final class Flat extends AbstractButton {

        /**
         * Chooses between sending the names and simply closing.
         */
        private final boolean saves;

        Flat(int x, int y, int w, Component label, boolean saves) {
            super(x, y, w, CellarScreen.BUTTON_H, label);
            this.saves = saves;
        }

        @Override
        public void onPress() {
            if (saves) {
                save();
            } else {
                onClose();
            }
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The hovered or focused look is the sheet row one button height below the normal one.
            int v = CellarScreen.BUTTON_V + (isHoveredOrFocused() ? 1 : 0) * CellarScreen.BUTTON_H;
            // The fixed 4 px end caps are copied unchanged; the middle section is tiled in pieces
            // up to BUTTON_W − 8 wide, and the last piece is trimmed. With an 80 px button the
            // middle covers x 4 to 76.
            int end = 4;
            int middle = CellarScreen.BUTTON_W - 2 * end;
            g.blit(CellarScreen.SHEET, getX(), getY(), CellarScreen.BUTTON_U, v, end, CellarScreen.BUTTON_H,
                    CellarScreen.SHEET_W, CellarScreen.SHEET_H);
            for (int dx = end; dx < width - end; dx += middle) {
                int part = Math.min(middle, width - end - dx);
                g.blit(CellarScreen.SHEET, getX() + dx, getY(), CellarScreen.BUTTON_U + end, v, part, CellarScreen.BUTTON_H,
                        CellarScreen.SHEET_W, CellarScreen.SHEET_H);
            }
            g.blit(CellarScreen.SHEET, getX() + width - end, getY(), CellarScreen.BUTTON_U + CellarScreen.BUTTON_W - end, v,
                    end, CellarScreen.BUTTON_H, CellarScreen.SHEET_W, CellarScreen.SHEET_H);
            // The label is centred horizontally and placed 4 px below the button's top.
            g.drawString(font, getMessage(),
                    getX() + (width - font.width(getMessage())) / 2, getY() + 4, CellarScreen.VALUE, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Uses the standard button narration, based on the button's message.
            defaultButtonNarrationText(output);
        }
    }
}
