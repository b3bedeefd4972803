/*
 * Registers the mod's sound events with a NeoForge deferred register under the "kurumamod"
 * namespace: three one-shot events held as fields, and nine looping events held in a map keyed by
 * short name. Each event's id is "car." plus its name, and one helper builds every entry. That
 * helper defers creating the SoundEvent until the register fires, so the holders resolve only
 * after registration has run.
 */
package com.bravelix.kurumamod.sound;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * KurumaMod のサウンドイベント。音の中身は assets/kurumamod/sounds.json が指す。
 */
public final class KurumaSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "kurumamod");

    public static final DeferredHolder<SoundEvent, SoundEvent> CAR_SHIFT = register("car.shift");
    public static final DeferredHolder<SoundEvent, SoundEvent> CAR_CRASH = register("car.crash");
    public static final DeferredHolder<SoundEvent, SoundEvent> CAR_BLOWOFF = register("car.blowoff");

    /** 鳴らし続ける音。キーは車の sounds で差し替えるときの名前（CarSoundSet.KEYS のうちループするもの）。 */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> LOOPS = new LinkedHashMap<>();

    static {
        // LOOPS is a LinkedHashMap, so iterating it gives the keys in exactly this listed order.
        for (String key : new String[]{"exhaust", "exhaust_high", "road", "wind", "slip", "slip_chatter", "gravel", "sand", "turbo"}) {
            LOOPS.put(key, register("car." + key));
        }
    }

    private KurumaSounds() {
    }

    /**
     * The name is both the registry path and the sound id, e.g. "car.road" becomes
     * kurumamod:car.road; a variable-range event's hearing distance follows its volume.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("kurumamod", name)));
    }
}
