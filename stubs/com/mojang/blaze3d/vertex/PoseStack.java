// Stand-in for Mojang's PoseStack: a stack of 2D transforms that GuiGraphics applies when drawing.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new AffineTransform());
    }

    public void pushPose() {
        poses.push(new AffineTransform(poses.peek()));
    }

    public void popPose() {
        poses.pop();
    }

    /** The z offset has no meaning on a flat image and is ignored. */
    public void translate(float x, float y, float z) {
        poses.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        poses.peek().scale(x, y);
    }

    /** Stand-in extra: the current transform, for drawing onto an image. */
    public AffineTransform transform() {
        return new AffineTransform(poses.peek());
    }
}
