/*
 * Computes where the third-person camera goes while the local player drives a car: 6 blocks behind
 * and 2.5 blocks above the car's interpolated position, along its interpolated yaw. Returns null
 * in first person or when the player is not the driver.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 追いかけ視点。三人称で自分の運転する車を見ているとき、カメラを車の後ろ上に置く。
 */
public final class CarChaseCamera {

    /** 車の基準点から後ろへの距離（ブロック） */
    private static final double DISTANCE = 6.0;
    /** 車の基準点からの高さ（ブロック） */
    private static final double HEIGHT = 2.5;

    private CarChaseCamera() {
    }

    /** カメラを置く位置。三人称でない、または運転していなければ null。 */
    @Nullable
    public static Vec3 placement(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        // Because isDriver passed, ridingCar returns a car below.
        if (!camera.isDetached() || !CarClientDriver.isDriver(minecraft)) {
            return null;
        }
        CarEntity car = CarClientDriver.ridingCar(minecraft);
        // At yaw 0, sin is 0 and cos is 1, putting the camera at (x, y + 2.5, z − 6); at yaw 90 it
        // sits at (x + 6, y + 2.5, z).
        double yaw = Math.toRadians(car.getRenderYaw(partialTick));
        // Forward is (-sin, cos), so behind is (sin, -cos).
        return new Vec3(Mth.lerp(partialTick, car.xo, car.getX()) + Math.sin(yaw) * DISTANCE,
                Mth.lerp(partialTick, car.yo, car.getY()) + HEIGHT,
                Mth.lerp(partialTick, car.zo, car.getZ()) - Math.cos(yaw) * DISTANCE);
    }
}
