package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.physics.CarSpec;
import com.bravelix.kurumamod.physics.Wheel;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 車のヘッドライトの電球の位置と向き。
 */
final class CarLights {

    /** 前輪の前端から電球までの張り出し（ブロック） */
    private static final double OVERHANG = 0.3;
    /** 車体の基準点から電球までの高さ（ブロック） */
    private static final double HEIGHT = 0.2;
    /** 前輪の横位置に対する電球の横位置の割合 */
    private static final double INBOARD = 0.85;

    private CarLights() {
    }

    /**
     * 点いているヘッドライトの電球ごとに、カメラ基準の位置を電球の座標（電球が原点、+Z が光の向き、
     * X が右、Y が上、単位はブロック）へ移す行列を {@code out[offset]} から書き、書いた数を返す。
     */
    static int collectLamps(CarEntity car, float partialTick, Vec3 camera, Matrix4f[] out, int offset) {
        // With the lights off nothing is written and out is left as it was.
        if (!car.isHeadlightOn()) {
            return 0;
        }
        CarSpec spec = car.getSpec();
        double frontLength = 0.0;
        double rearLength = 0.0;
        double frontAxle = 0.0;
        double rearAxle = 0.0;
        // Each wheel adds its suspension length and axle offset to its own axle's total.
        for (Wheel wheel : Wheel.VALUES) {
            if (wheel.front()) {
                frontLength += car.getRenderSuspensionLength(wheel);
                frontAxle += spec.wheelForwardOffset(wheel);
            } else {
                rearLength += car.getRenderSuspensionLength(wheel);
                rearAxle += spec.wheelForwardOffset(wheel);
            }
        }
        // Both sums hold two wheels, so the ratio is the mean length difference over the wheelbase.
        // A longer front suspension lifts the nose.
        double pitch = Math.atan2(frontLength - rearLength, frontAxle - rearAxle);
        // Leveling cancels part of the pitch, then the aim tips the beam down: pitch 2°, leveling
        // 0.5 and aim 1° give a level beam.
        double beam = pitch * (1.0 - ClientConfig.headlightLeveling) - Math.toRadians(ClientConfig.headlightAim);
        double yaw = Math.toRadians(car.getRenderYaw(partialTick));
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        // Subtracting the camera in double before the float casts below keeps precision far from
        // the origin.
        double x = car.xo + (car.getX() - car.xo) * partialTick - camera.x;
        double y = car.yo + (car.getY() - car.yo) * partialTick - camera.y;
        double z = car.zo + (car.getZ() - car.zo) * partialTick - camera.z;

        int count = 0;
        for (Wheel wheel : Wheel.VALUES) {
            // Only front wheels hold bulbs; once out is full the rest are dropped without error.
            if (!wheel.front() || offset + count >= out.length) {
                continue;
            }
            // Just ahead of the front tyre: axle 1.3, radius 0.35 and overhang 0.3 put the bulb
            // 1.95 ahead.
            double forward = spec.wheelForwardOffset(wheel) + spec.wheelRadius() + OVERHANG;
            // A wheel 0.8 to the side puts its bulb 0.68 out.
            double right = spec.wheelRightOffset(wheel) * INBOARD;
            // The bulb sits on the body, so it tilts with the full pitch.
            double along = forward * Math.cos(pitch) - HEIGHT * Math.sin(pitch);
            double up = forward * Math.sin(pitch) + HEIGHT * Math.cos(pitch);
            // Right is (-forwardZ, forwardX), as in CarSkidMarks.
            float bulbX = (float) (x + forwardX * along - forwardZ * right);
            float bulbY = (float) (y + up);
            float bulbZ = (float) (z + forwardZ * along + forwardX * right);
            // Matrices already in out are overwritten in place; only empty slots get a new one.
            Matrix4f matrix = out[offset + count];
            if (matrix == null) {
                matrix = out[offset + count] = new Matrix4f();
            }
            // lookAlong puts the beam on -Z with X to the car's right; the scaling turns it to +Z.
            matrix.scaling(1.0f, 1.0f, -1.0f)
                    .lookAlong((float) (forwardX * Math.cos(beam)), (float) Math.sin(beam),
                            (float) (forwardZ * Math.cos(beam)), 0.0f, 1.0f, 0.0f)
                    .translate(-bulbX, -bulbY, -bulbZ);
            count++;
        }
        return count;
    }
}
