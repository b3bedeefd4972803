// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** One sounds.json entry: the sound files it may play. */
public record WeighedSoundEvents(List<ResourceLocation> sounds) {
}
