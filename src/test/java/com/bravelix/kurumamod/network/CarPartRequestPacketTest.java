/*
 * Sends CarPartRequestPackets from the seated player and checks that a fitted turbo reaches the
 * client, survives a save and load, and can be cleared with a null part. It then sends requests
 * with a wrong slot, a part the car does not offer, an unknown slot name, an unknown part id, and
 * one from a passenger, and expects the wagon's fitment to stay EMPTY.
 */
package com.bravelix.kurumamod.network;

import static com.bravelix.kurumamod.part.PartSlot.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bravelix.kurumamod.KurumaMod;
import com.bravelix.kurumamod.TestWorld;
import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;

class CarPartRequestPacketTest {
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("kurumamod", path);
	}

	private static CarEntity driven(String car) {
		TestWorld.world(Blocks.STONE, 4);
		var entity = TestWorld.car(car, 0, 0);
		StandInHost.use(entity);
		return entity;
	}

	/**
	 * A null part gives a Setting with a null id, which the first test uses to clear a slot.
	 */
	private static void send(CarEntity car, PartSlot slot, ResourceLocation part) {
		PacketDistributor.sendToServer(new CarPartRequestPacket(car.getId(), slot, new PartFitment.Setting(part)));
	}

	@Test
	void driverFitsAndClearsPart() {
		var car = driven("coupe");
		send(car, TURBO, id("big_turbo"));
		// The tick carries the server's new fitment to the driver's client copy.
		StandInHost.tick();
		assertTrue(TestWorld.client(car).hasTurbo());
		// A fresh car loaded from the saved tag must carry an equal fitment.
		var loaded = KurumaMod.CAR.get().create(StandInHost.serverLevel());
		loaded.load(car.saveWithoutId(new CompoundTag()));
		assertEquals(car.getFitment(), loaded.getFitment());
		// The clear is checked on the server car with no tick in between.
		send(car, TURBO, null);
		assertEquals(PartFitment.EMPTY, car.getFitment());
	}

	@Test
	void ignoresBadRequests() {
		var wagon = driven("wagon");
		send(wagon, TIRE, id("small_turbo"));
		send(wagon, TURBO, id("big_turbo"));
		// Hand-encodes a request whose slot name is roof, then decodes it with STREAM_CODEC and
		// handles it.
		var buf = new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(wagon.getId()).writeUtf("roof");
		PartFitment.writeSetting(buf, new PartFitment.Setting(id("sport_tire")));
		// Direct, so a throw in the work shows.
		var server = new IPayloadContext() {
			public Player player() {
				return StandInHost.serverPlayer();
			}

			public CompletableFuture<Void> enqueueWork(Runnable task) {
				task.run();
				return null;
			}
		};
		CarPartRequestPacket.STREAM_CODEC.decode(buf).handle(server);
		new CarPartRequestPacket(wagon.getId(), TURBO, new PartFitment.Setting(id("nope"))).handle(server);
		// Someone else drives, the sender rides behind.
		var sender = StandInHost.serverPlayer();
		sender.stopRiding();
		// The new player mounts first and so becomes the driver, leaving the sender behind as a
		// passenger.
		new ServerPlayer(StandInHost.serverLevel()).startRiding(wagon);
		sender.startRiding(wagon);
		send(wagon, TIRE, id("sport_tire"));
		assertEquals(PartFitment.EMPTY, wagon.getFitment());
	}
}
