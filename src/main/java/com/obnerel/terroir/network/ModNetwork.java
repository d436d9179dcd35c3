/*
 * Registers the mod's five payload types under one protocol version string. Three travel to the
 * client, and each hands its payload to an open overload on the gauge client; two travel to the
 * server and run their own handle methods.
 */
package com.obnerel.terroir.network;

import com.obnerel.terroir.client.GaugeClient;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Packet registration. All payloads ride one protocol version: bump {@link #VERSION}
 * the day anyone renames or reshapes one of them.
 */
public final class ModNetwork {

    public static final String VERSION = "1";

    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // All five registrations below share this version string, so a change to any payload's
        // wire layout affects them as one protocol.
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(SiteReportPayload.TYPE, SiteReportPayload.STREAM_CODEC,
                (payload, context) -> GaugeClient.open(payload));
        registrar.playToClient(CellarReportPayload.TYPE, CellarReportPayload.STREAM_CODEC,
                (payload, context) -> GaugeClient.open(payload));
        registrar.playToServer(CellarActionPayload.TYPE, CellarActionPayload.STREAM_CODEC,
                (payload, context) -> CellarActionPayload.handle(payload, context));
        registrar.playToClient(LabelOpenPayload.TYPE, LabelOpenPayload.STREAM_CODEC,
                (payload, context) -> GaugeClient.open(payload));
        registrar.playToServer(LabelSetPayload.TYPE, LabelSetPayload.STREAM_CODEC,
                (payload, context) -> LabelSetPayload.handle(payload, context));
    }
}
