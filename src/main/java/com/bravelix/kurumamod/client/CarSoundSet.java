/*
 * Holds a car's per-role sound replacements read from JSON and turns each role into either the
 * replacement sound event or a fallback shared sound. parse drops keys starting with an
 * underscore, warns about and drops names outside KEYS, and parses the rest into resource
 * locations; the compact constructor then stores an immutable copy. resolve uses a replacement
 * only if the sound manager knows it. Otherwise it falls back and warns once per location, through
 * a static set shared by every instance that clearReports empties.
 */
package com.bravelix.kurumamod.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bravelix.kurumamod.sound.KurumaSounds;
import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.slf4j.Logger;

/**
 * 車ごとの効果音の差し替えをJSONから読むための値。
 */
public record CarSoundSet(Map<String, ResourceLocation> overrides) {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String EXHAUST = "exhaust";
    public static final String EXHAUST_HIGH = "exhaust_high";
    public static final String SHIFT = "shift";
    public static final String CRASH = "crash";
    public static final String TURBO = "turbo";
    public static final String BLOWOFF = "blowoff";

    /**
     * The only names parse accepts; any other key that does not start with an underscore is warned
     * about and skipped.
     */
    public static final Set<String> KEYS = Set.of(
            EXHAUST,
            EXHAUST_HIGH,
            "road",
            "wind",
            "slip",
            "slip_chatter",
            "gravel",
            "sand",
            TURBO,
            SHIFT,
            CRASH,
            BLOWOFF
    );

    public static final CarSoundSet NONE = new CarSoundSet(Map.of());

    /**
     * Static, so a missing location is reported once across all cars until clearReports runs.
     */
    private static final Set<ResourceLocation> REPORTED_MISSING = new HashSet<>();

    public CarSoundSet {
        // Map.copyOf gives an immutable map and throws on null keys or values.
        overrides = Map.copyOf(overrides);
    }

    /** その効果音に差し替えが無いか、差し替え先が登録されていなければ fallback が選んだ共通音を使う。 */
    public SoundEvent resolve(String key, Supplier<SoundEvent> fallback) {
        ResourceLocation override = overrides.get(key);
        if (override == null) {
            return fallback.get();
        }
        if (Minecraft.getInstance().getSoundManager().getSoundEvent(override) == null) {
            // add is true only on first insertion, so later lookups of the same missing location
            // log nothing.
            if (REPORTED_MISSING.add(override)) {
                LOGGER.warn("車の音 {} に指定されたサウンドイベントが sounds.json にありません（既定の音を使います）: {}",
                        key, override);
            }
            return fallback.get();
        }
        return SoundEvent.createVariableRangeEvent(override);
    }

    /** シフトの音。 */
    public SoundEvent shift() {
        return resolve(SHIFT, KurumaSounds.CAR_SHIFT);
    }

    /** クラッシュ音。 */
    public SoundEvent crash() {
        return resolve(CRASH, KurumaSounds.CAR_CRASH);
    }

    /** ブローオフの音。 */
    public SoundEvent blowoff() {
        return resolve(BLOWOFF, KurumaSounds.CAR_BLOWOFF);
    }

    /**
     * exhaust が差し替えられていないか、exhaust_high も差し替えられているときに true。
     * exhaust だけを差し替えた車では false になる。
     */
    public boolean exhaustHighIsOctaveUp() {
        // Example: overrides holding only exhaust gives !true || false, so false; an empty set
        // gives true.
        return !overrides.containsKey(EXHAUST) || overrides.containsKey(EXHAUST_HIGH);
    }

    /** 報告済みの不足音を忘れ、次に見つけたとき改めて報告できるようにする。 */
    public static void clearReports() {
        REPORTED_MISSING.clear();
    }

    /** 空のsounds指定は共通音のまま。_ 始まりは説明枠としてJSONに置ける。 */
    static CarSoundSet parse(JsonObject json) {
        if (json.size() == 0) {
            return NONE;
        }

        Map<String, ResourceLocation> overrides = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("_")) {
                continue; // 注釈枠。
            }
            if (!KEYS.contains(key)) {
                LOGGER.warn("sounds に知らない名前があります（読み飛ばします）: {}。書けるのは {}", key, new TreeSet<>(KEYS));
                continue;
            }
            // A value that is not a JSON primitive, or not a valid resource location, throws out
            // of parse instead of being skipped.
            overrides.put(key, ResourceLocation.parse(entry.getValue().getAsString()));
        }
        return new CarSoundSet(overrides);
    }
}
