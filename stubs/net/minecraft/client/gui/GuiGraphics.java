// Stand-in for Minecraft's GuiGraphics: draws text, fills and texture blits onto a BufferedImage.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final List<Rectangle> bounds = new ArrayList<>();
    private final Set<ResourceLocation> missingTextures = new LinkedHashSet<>();

    /** Stand-in constructor: a transparent canvas of the GUI's size. */
    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public PoseStack pose() {
        return pose;
    }

    /** Stand-in extra: every string drawn, in order. */
    public List<String> texts() {
        return texts;
    }

    /** Stand-in extra: where each string of texts() was drawn. */
    public List<Rectangle> bounds() {
        return bounds;
    }

    /** Stand-in extra: textures that were blitted but not found on the classpath. */
    public Set<ResourceLocation> missingTextures() {
        return missingTextures;
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawText(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawText(font, Font.text(text), x, y, color, dropShadow);
    }

    /** Returns the x after the text, as the game does. */
    private int drawText(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        bounds.add(new Rectangle(x, y, font.width(text), font.lineHeight));
        // A colour without alpha is drawn opaque, as the game's font does.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        Graphics2D g = canvas();
        g.setFont(font.awt);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        if (dropShadow) {
            // The shadow is the colour at a quarter brightness, one pixel down and right.
            g.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, x, y + 7);
        g.dispose();
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Graphics2D g = canvas();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
        g.dispose();
    }

    /** Copies a width x height region at (u, v) of a textureWidth x textureHeight texture to (x, y). */
    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        BufferedImage texture = texture(atlasLocation);
        Graphics2D g = canvas();
        if (texture == null) {
            // A texture that is not there shows magenta, as in the game.
            missingTextures.add(atlasLocation);
            g.setColor(new Color(0xFFF800F8, true));
            g.fillRect(x, y, width, height);
        } else {
            // The texture file may be larger than the size the caller names; u and v scale with it.
            double sx = (double) texture.getWidth() / textureWidth;
            double sy = (double) texture.getHeight() / textureHeight;
            g.drawImage(texture, x, y, x + width, y + height,
                    (int) Math.round(uOffset * sx), (int) Math.round(vOffset * sy),
                    (int) Math.round((uOffset + width) * sx), (int) Math.round((vOffset + height) * sy), null);
        }
        g.dispose();
    }

    /** Items have no models here: a stack shows as a square in a colour of its item id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int tone = BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode() & 0xFFFFFF;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | tone);
    }

    private Graphics2D canvas() {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setTransform(pose.transform());
        return g;
    }

    private static synchronized BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
