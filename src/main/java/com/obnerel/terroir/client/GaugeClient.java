package com.obnerel.terroir.client;

import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.network.LabelOpenPayload;
import com.obnerel.terroir.network.SiteReportPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Client-side handlers that open the mod's screens. */
public final class GaugeClient {

    private GaugeClient() {}

    public static void open(SiteReportPayload payload) {
        // Open the screen on the client thread.
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreen(new GaugeScreen(payload)));
    }

    /**
     * Updates the open cellar screen if it shows the same block; otherwise
     * opens a new cellar screen for the report.
     */
    public static void open(CellarReportPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The check and the update run on the client thread, so they see whichever screen is open
        // when the task runs, not when the packet arrived.
        mc.execute(() -> {
            // A report for the same block refreshes the open screen in place and keeps its state.
            // Any other screen, or a cellar screen for another block, is replaced.
            if (mc.screen instanceof CellarScreen cellar && cellar.pos().equals(payload.pos())) {
                cellar.update(payload);
            } else {
                mc.setScreen(new CellarScreen(payload));
            }
        });
    }

    public static void open(LabelOpenPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreen(new LabelScreen(payload)));
    }
}
