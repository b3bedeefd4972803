// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Knows the events of each loaded namespace's sounds.json and keeps what is playing; no audio
 * is mixed. A reload drops every playing sound, as a rebuilt sound engine does.
 */
public class SoundManager {
    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    public void reload(Iterable<String> namespaces, ResourceProvider resources) {
        playing.clear();
        registry.clear();
        for (String namespace : namespaces) {
            try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"))) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> {
                    List<ResourceLocation> files = new ArrayList<>();
                    for (JsonElement sound : e.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                        // Event-type entries are kept as file names, not followed as in the game.
                        files.add(ResourceLocation.parse(sound.isJsonObject()
                                ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString()));
                    }
                    registry.put(ResourceLocation.fromNamespaceAndPath(namespace, e.getKey()), new WeighedSoundEvents(files));
                });
            } catch (java.io.FileNotFoundException e) {
                // A namespace without sounds.json adds no events.
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Nullable
    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        return registry.get(location);
    }

    /** An unknown event, or a silent sound that may not start silent, is skipped as the game does. */
    public void play(SoundInstance sound) {
        if (registry.containsKey(sound.getLocation()) && (sound.getVolume() > 0.0F || sound.canStartSilent())) {
            playing.add(sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public List<SoundInstance> playing() {
        return playing;
    }

    /** Ticks tickable sounds and drops stopped ones and finished one-shots. */
    public void tick() {
        // One-shots are dropped at the next tick, however long; the game keeps them until the
        // audio ends.
        playing.removeIf(s -> s instanceof TickableSoundInstance t ? t.isStopped() : !s.isLooping());
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
            }
        }
    }
}
