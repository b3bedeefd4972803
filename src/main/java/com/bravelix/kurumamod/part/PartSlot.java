package com.bravelix.kurumamod.part;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A place on the car that a part gets fitted to.
 */
public enum PartSlot {
	WHEEL("wheel", null),
	TIRE("tire", null),
	TURBO("turbo", null),

	/**
	 * Blow-off valve. Depends on {@link #TURBO}.
	 */
	BLOWOFF("blowoff", TURBO);

	/**
	 * Cached once so byName does not copy the array from values() on every call.
	 */
	public static final PartSlot[] VALUES = values();

	private final String name;
	@Nullable
	private final PartSlot requires;

	PartSlot(String name, @Nullable PartSlot requires) {
		this.name = name;
		this.requires = requires;
	}

	/**
	 * The slot that must be filled before this one can be, or null if it stands alone.
	 */
	@Nullable
	public PartSlot requires() {
		return this.requires;
	}

	/**
	 * Lang key for this slot's empty state. Wheels read as stock, tires as normal compound,
	 * every other slot as "None".
	 */
	public String emptyKey() {
		return switch (this) {
			case WHEEL -> "screen.kurumamod.part.stock";
			case TIRE -> "screen.kurumamod.part.tire_normal";
			default -> "screen.kurumamod.part.none";
		};
	}

	public String getSerializedName() {
		return this.name;
	}

	public Component displayName() {
		return Component.translatable("part_slot.kurumamod." + this.name);
	}

	@Nullable
	public static PartSlot byName(String name) {
		// Linear scan over four slots; an unmatched or differently cased name returns null rather
		// than throwing.
		for (PartSlot slot : VALUES) {
			if (slot.name.equals(name)) {
				return slot;
			}
		}
		return null;
	}
}
