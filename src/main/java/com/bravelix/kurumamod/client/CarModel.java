package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.physics.CarSpec;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * 車種ごとのクライアント側の情報。車の JSON から車種ごとに一度だけ読む。
 *
 * @param sounds JSON の sounds による効果音の差し替え。無ければ {@link CarSoundSet#NONE}
 * @param model JSON の model が指す OBJ のモデル
 * @param texture JSON の texture
 */
record CarModel(CarSoundSet sounds, ObjModel model, ResourceLocation texture) {
    // Only the client thread asks.
    private static final Map<ResourceLocation, CarModel> CACHE = new HashMap<>();

    /**
     * Read once per car id and kept; if reading throws, nothing is cached and the next call reads
     * again.
     */
    static CarModel get(ResourceLocation carId) {
        return CACHE.computeIfAbsent(carId, id -> {
            JsonObject json = CarSpec.readJson(id);
            // Sounds are optional; model and texture must be present in the JSON.
            JsonObject sounds = json.getAsJsonObject("sounds");
            return new CarModel(sounds == null ? CarSoundSet.NONE : CarSoundSet.parse(sounds),
                    ObjModel.load(ResourceLocation.parse(json.get("model").getAsString())),
                    ResourceLocation.parse(json.get("texture").getAsString()));
        });
    }
}
