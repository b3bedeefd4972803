package com.bravelix.kurumamod.physics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * A car's fixed data, read from {@code /data/<namespace>/cars/<path>.json} in the mod jar so server and
 * client see the same car. Mass in kg, lengths in blocks (= metres), torque in N·m. The wheels sit
 * {@code wheelbase / 2} ahead of and behind the car's origin and {@code track / 2} to each side;
 * {@code gears} are the forward ratios from first up, reverse uses first's.
 */
public record CarSpec(
        double mass,
        double wheelRadius,
        double wheelbase,
        double track,
        double idleRpm,
        double redlineRpm,
        double peakTorque,
        double peakTorqueRpm,
        double[] gears,
        double finalDrive
) {
    // Server and client threads both ask for specs.
    private static final Map<ResourceLocation, CarSpec> CACHE = new ConcurrentHashMap<>();

    /**
     * Parses a car's file at most once per id and keeps the result for the life of the process. If
     * the read or parse throws, nothing is cached, so the next call tries again.
     */
    public static CarSpec get(ResourceLocation carId) {
        return CACHE.computeIfAbsent(carId, id -> new Gson().fromJson(readJson(id), CarSpec.class));
    }

    /** The whole car file, including the optional {@code sounds} object that the spec itself ignores. */
    public static JsonObject readJson(ResourceLocation carId) {
        // An id kurumamod:coupe reads /data/kurumamod/cars/coupe.json from the classpath.
        String path = "/data/" + carId.getNamespace() + "/cars/" + carId.getPath() + ".json";
        try (Reader reader = new InputStreamReader(CarSpec.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            // The top level of the file must be a JSON object, or this throws.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            // Unchecked, so the computeIfAbsent lambda in get can call this method.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Full-throttle torque: {@code peakTorque} at {@code peakTorqueRpm}, falling along a parabola to 60 %
     * of it at idle and at the redline. Rpm outside that range counts as its nearer end.
     */
    public double engineTorque(double rpm) {
        // Rpm below idle or above the redline is treated as idle or the redline.
        double clamped = Math.max(idleRpm, Math.min(redlineRpm, rpm));
        // x runs from -1 at idle through 0 at peak to +1 at the redline. Each side is scaled by
        // its own span, so the curve can be lopsided. With idle 800, peak 4000 and redline 7000,
        // rpm 2400 gives x = -1600 / 3200 = -0.5.
        double x = (clamped - peakTorqueRpm)
                / (clamped < peakTorqueRpm ? peakTorqueRpm - idleRpm : redlineRpm - peakTorqueRpm);
        // x = ±1 gives 0.6 × peakTorque, and x = -0.5 gives 0.9 × peakTorque.
        return peakTorque * (1.0 - 0.4 * x * x);
    }

    /**
     * Positive towards the car's front.
     */
    public double wheelForwardOffset(Wheel wheel) {
        return wheel.front() ? wheelbase / 2.0 : -wheelbase / 2.0;
    }

    /** Positive on the car's right side. */
    public double wheelRightOffset(Wheel wheel) {
        return wheel == Wheel.FRONT_RIGHT || wheel == Wheel.REAR_RIGHT ? track / 2.0 : -track / 2.0;
    }
}
