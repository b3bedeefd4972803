package com.bravelix.kurumamod.part;

import com.bravelix.kurumamod.physics.Tire;
import com.bravelix.kurumamod.physics.Turbo;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of the part catalog. {@code tire} / {@code turbo} hold the data of tire and turbo parts.
 */
public record CarPart(ResourceLocation id, PartSlot slot, Set<ResourceLocation> cars, @Nullable Tire tire,
		@Nullable Turbo turbo) {

	/**
	 * A part that names no cars fits every car.
	 */
	public boolean fits(ResourceLocation carId) {
		// The loader maps a missing cars list to an empty set, so cars is never null for catalog
		// parts.
		return this.cars.isEmpty() || this.cars.contains(carId);
	}
}
