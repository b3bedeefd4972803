/*
 * Finds the CarEntity the local player rides and tells whether that player is its controlling
 * passenger.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * 手元のプレイヤーと車の関係。
 */
final class CarClientDriver {

    private CarClientDriver() {
    }

    /** 手元のプレイヤーが乗っている車。乗っていなければ null。 */
    @Nullable
    static CarEntity ridingCar(Minecraft minecraft) {
        // Null when there is no local player or its vehicle is not a car; the instanceof pattern
        // also rejects a null vehicle.
        return minecraft.player != null && minecraft.player.getVehicle() instanceof CarEntity car ? car : null;
    }

    /** 車に乗っていて、その運転者が手元のプレイヤーなら true。 */
    static boolean isDriver(Minecraft minecraft) {
        CarEntity car = ridingCar(minecraft);
        // Riding as a passenger is not enough: the controlling passenger must be this very player
        // object.
        return car != null && car.getControllingPassenger() == minecraft.player;
    }
}
