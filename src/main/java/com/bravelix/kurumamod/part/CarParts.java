/*
 * Loads the part catalog once, while the class initialises, into an unmodifiable map keyed by part
 * id that keeps file order. get looks parts up by id and inSlot filters them by slot. The private
 * records mirror the JSON shape for Gson, and load turns each entry into a CarPart.
 */
package com.bravelix.kurumamod.part;

import com.bravelix.kurumamod.physics.Tire;
import com.bravelix.kurumamod.physics.Turbo;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The part catalog, read from the mod's own jar so server and client see the same parts.
 */
public final class CarParts {

	/**
	 * Filled when the class initialises, i.e. on the first {@link #get}.
	 */
	private static final Map<ResourceLocation, CarPart> PARTS = load();

	private CarParts() {
	}

	@Nullable
	public static CarPart get(ResourceLocation id) {
		// Returns null for an id not in the catalog.
		return PARTS.get(id);
	}

	/**
	 * The parts for one slot, in the catalog's order.
	 */
	public static List<CarPart> inSlot(PartSlot slot) {
		// Scans the whole catalog on each call and returns a new list.
		return PARTS.values().stream().filter(part -> part.slot() == slot).toList();
	}

	private record Catalog(List<Entry> parts) {
	}

	/**
	 * Component names must match the JSON keys for Gson; an absent cars list arrives as null.
	 */
	private record Entry(String id, String slot, @Nullable List<String> cars, @Nullable Tire tire,
			@Nullable Turbo turbo) {
	}

	private static Map<ResourceLocation, CarPart> load() {
		try (Reader reader = new InputStreamReader(
				CarParts.class.getResourceAsStream("/data/kurumamod/parts.json"), StandardCharsets.UTF_8)) {
			Map<ResourceLocation, CarPart> parts = new LinkedHashMap<>();
			// With a duplicate id, the later entry's part replaces the earlier one but keeps the
			// first entry's position in the order.
			for (Entry entry : new Gson().fromJson(reader, Catalog.class).parts()) {
				ResourceLocation id = ResourceLocation.parse(entry.id());
				// An absent cars list becomes the empty set, which CarPart.fits treats as fitting
				// every car.
				Set<ResourceLocation> cars = entry.cars() == null ? Set.of()
						: entry.cars().stream().map(ResourceLocation::parse).collect(Collectors.toUnmodifiableSet());
				parts.put(id, new CarPart(id, PartSlot.byName(entry.slot()), cars, entry.tire(), entry.turbo()));
			}
			return Collections.unmodifiableMap(parts);
		} catch (IOException e) {
			// Because load runs in the static initialiser, this surfaces as an initialisation
			// error on the first use of the class.
			throw new UncheckedIOException(e);
		}
	}
}
