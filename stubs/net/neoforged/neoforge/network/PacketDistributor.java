// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Goes through the bytes as over a connection, then the registered handler runs for the server player. */
    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.Registration<CustomPacketPayload> registration =
                (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.TO_SERVER.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        // Round-trips the bytes in memory and handles them synchronously, where NeoForge sends
        // them over the connection.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        CustomPacketPayload received = registration.codec().decode(buf);
        Player sender = StandInHost.serverPlayer();
        registration.handler().handle(received, new IPayloadContext() {
            public Player player() {
                return sender;
            }

            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task immediately here; NeoForge queues it for the main thread.
                return CompletableFuture.runAsync(task, Runnable::run);
            }
        });
        for (CustomPacketPayload more : payloads) {
            sendToServer(more);
        }
    }
}
