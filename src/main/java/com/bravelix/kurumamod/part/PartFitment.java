package com.bravelix.kurumamod.part;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The parts fitted to one car. Only filled slots are stored, so two fitments with the same parts are equal.
 */
public record PartFitment(Map<PartSlot, Setting> settings) {

	public static final PartFitment EMPTY = new PartFitment(Map.of());

	/**
	 * What one slot holds; a null part id is the empty slot (see {@link PartSlot#emptyKey}).
	 */
	public record Setting(@Nullable ResourceLocation partId) {
		public static final Setting EMPTY = new Setting(null);
	}

	public Setting get(PartSlot slot) {
		// A slot that isn't stored reads as Setting.EMPTY, never null.
		return this.settings.getOrDefault(slot, Setting.EMPTY);
	}

	@Nullable
	public ResourceLocation getPart(PartSlot slot) {
		return get(slot).partId();
	}

	public PartFitment with(PartSlot slot, Setting setting) {
		// Edits go to a copy; the result is again unmodifiable.
		Map<PartSlot, Setting> copy = new HashMap<>(this.settings);
		// The empty setting removes the key instead of being stored. This keeps only filled slots,
		// so equal fitments compare equal.
		if (setting.partId() == null) {
			copy.remove(slot);
		} else {
			copy.put(slot, setting);
		}
		return new PartFitment(Map.copyOf(copy));
	}

	public static Setting readSetting(FriendlyByteBuf buf) {
		// A presence flag, then the id; this must mirror writeSetting exactly.
		return buf.readBoolean() ? new Setting(buf.readResourceLocation()) : Setting.EMPTY;
	}

	public static void writeSetting(FriendlyByteBuf buf, Setting setting) {
		buf.writeBoolean(setting.partId() != null);
		if (setting.partId() != null) {
			buf.writeResourceLocation(setting.partId());
		}
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		// Depends on only filled slots being stored; an empty setting here would have no id to
		// write.
		this.settings.forEach((slot, setting) -> tag.putString(slot.getSerializedName(), setting.partId().toString()));
		return tag;
	}

	public static PartFitment load(CompoundTag tag) {
		Map<PartSlot, Setting> settings = new HashMap<>();
		for (String key : tag.getAllKeys()) {
			PartSlot slot = PartSlot.byName(key);
			// tryParse gives null for a malformed id instead of throwing.
			ResourceLocation id = ResourceLocation.tryParse(tag.getString(key));
			// Slots or ids this version does not know are dropped rather than failing the load.
			if (slot != null && id != null) {
				settings.put(slot, new Setting(id));
			}
		}
		return new PartFitment(Map.copyOf(settings));
	}
}
