// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities();
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        // distanceDelay is ignored here; the game delays sounds more than ten blocks from the
        // camera.
        Minecraft.getInstance().getSoundManager().play(
                new SimpleSoundInstance(sound, source, volume, pitch, getRandom(), x, y, z));
    }
}
