package com.bravelix.kurumamod.network;

import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.part.CarPart;
import com.bravelix.kurumamod.part.CarParts;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client asks to fit (or clear, when the part id is null) one part of the car it is driving. The server
 * re-checks compatibility before applying it.
 */
public record CarPartRequestPacket(int entityId, PartSlot slot, PartFitment.Setting setting) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<CarPartRequestPacket> TYPE = new CustomPacketPayload.Type<>(
			ResourceLocation.fromNamespaceAndPath("kurumamod", "car_part_request"));

	public static final StreamCodec<FriendlyByteBuf, CarPartRequestPacket> STREAM_CODEC = StreamCodec.ofMember(
			(packet, buf) -> packet.encode(buf),
			CarPartRequestPacket::new);

	/**
	 * Field order must match encode: varint id, slot name, then the setting.
	 */
	public CarPartRequestPacket(FriendlyByteBuf buf) {
		this(buf.readVarInt(), PartSlot.byName(buf.readUtf()), PartFitment.readSetting(buf));
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void encode(FriendlyByteBuf buf) {
		buf.writeVarInt(this.entityId);
		buf.writeUtf(this.slot.getSerializedName());
		PartFitment.writeSetting(buf, this.setting);
	}

	public void handle(IPayloadContext context) {
		context.enqueueWork(() -> {
			// An unknown slot name decodes to null, and packets with no server player are dropped
			// before touching the world.
			if (!(context.player() instanceof ServerPlayer player) || this.slot == null) {
				return;
			}

			Entity entity = player.level().getEntity(this.entityId);
			// Only the car the player is actually driving may be refitted, and only by its driver.
			if (!(entity instanceof CarEntity car) || car.getControllingPassenger() != player) {
				return;
			}

			ResourceLocation partId = this.setting.partId();
			// Clearing the slot or keeping the part already fitted needs no compatibility check.
			if (partId != null && !partId.equals(car.getFitment().getPart(this.slot))) {
				CarPart part = CarParts.get(partId);
				// Rejects ids with no registered part, parts for another slot and parts that do
				// not fit this car model.
				if (part == null || part.slot() != this.slot || !part.fits(car.getCarId())) {
					// Unknown or incompatible part: ignore the request.
					return;
				}
			}

			car.setFitment(car.getFitment().with(this.slot, this.setting));
		});
	}
}
