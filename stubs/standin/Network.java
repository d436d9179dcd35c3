// Stand-in host part: the payloads the mod registered, and their loopback between the one server and the one client.
package standin;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps payload registrations keyed by id, each with its codec, handler, direction and version,
 * and delivers a sent payload in-process for the local client's player. Delivery encodes the
 * payload to a buffer, decodes it back, throws if any bytes are left unread, and then calls the
 * handler directly. The handler's context reports that player in both directions.
 */
public final class Network {
    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toClient, String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    public static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient,
            String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(codec, handler, toClient, version)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
    }

    /** The ids of the registered payloads, in registration order. */
    public static synchronized List<ResourceLocation> payloads() {
        return List.copyOf(PAYLOADS.keySet());
    }

    public static String describe(ResourceLocation id) {
        Registration<?> registration = PAYLOADS.get(id);
        return id + (registration.toClient() ? " (to client" : " (to server") + ", version " + registration.version() + ")";
    }

    /** Server to client: only the client's own player has a client listening; to anyone else it is dropped. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        if (client == null || player != client) {
            return;
        }
        deliver(payload, true, client);
    }

    /** Client to server: handled for the client's player on the server. */
    public static void toServer(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        if (client == null) {
            throw new IllegalStateException("No client connected to send " + payload.type().id() + " from");
        }
        deliver(payload, false, client);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        ResourceLocation id = payload.type().id();
        Registration<T> registration = (Registration<T>) PAYLOADS.get(id);
        if (registration == null) {
            throw new IllegalStateException("Unknown payload " + id);
        }
        if (registration.toClient() != toClient) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        try {
            registration.codec().encode(buf, (T) payload);
            T received = registration.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
            }
            IPayloadContext context = () -> receiver;
            registration.handler().handle(received, context);
        } finally {
            buf.release();
        }
    }
}
