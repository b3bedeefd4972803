/*
 * A looping sound tied to one car and one role, whose volume and pitch are recomputed each tick
 * from the car's render state. The sound event comes from the car model's sound set by role key,
 * with KurumaSounds.LOOPS as the fallback. Engine layers use throttle and a rev share from speed
 * and gear, while road and wind follow speed. Slip layers use the strongest paved-tire friction
 * power against the car's weight, gravel and sand the share of wheels on that surface, and turbo
 * the boost. The sound follows the car and stops itself once the car is removed.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.physics.CarSpec;
import com.bravelix.kurumamod.physics.Wheel;
import com.bravelix.kurumamod.sound.KurumaSounds;
import com.bravelix.kurumamod.surface.RoadSurface;

import java.util.Locale;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * 車の鳴らし続ける音の一つ。役割ごとに一つ作り、毎tick車の状態から音量と音程を決める。
 */
final class CarSound extends AbstractTickableSoundInstance {

    /** 音の役割。名前は車の sounds で差し替えるときのキー。 */
    enum Role {
        /**
         * Each key is the lower-case name, for example EXHAUST_HIGH becomes exhaust_high, and is
         * used for both the override and the default loop lookup.
         */
        EXHAUST, EXHAUST_HIGH, ROAD, WIND, SLIP, SLIP_CHATTER, GRAVEL, SAND, TURBO;

        final String key = name().toLowerCase(Locale.ROOT);
    }

    /** 走行音・風切り音が最大になる速さ（m/s） */
    private static final double FULL_SPEED = 40.0;
    /** 砂利・砂の音が最大になる速さ（m/s） */
    private static final double FULL_GROUND_SPEED = 20.0;
    /** 摩擦電力 / (m·g) がこれを超えるとスキール音（CarSkidMarks の跡と同じ境目） */
    private static final double SLIP_POWER = 2.5;
    /** スキール音が最大になる倍率 */
    private static final double FULL_SLIP_POWER = 6.0;

    private final CarEntity car;
    private final Role role;

    CarSound(CarEntity car, Role role) {
        super(CarModel.get(car.getCarId()).sounds().resolve(role.key, KurumaSounds.LOOPS.get(role.key)),
                SoundSource.NEUTRAL, RandomSource.create());
        this.car = car;
        this.role = role;
        // Repeats with no delay between loops.
        looping = true;
        delay = 0;
        // Silent until the first tick sets the real level.
        volume = 0.0F;
        // Starts at the car's position so the first play comes from the right place before tick
        // moves it.
        x = car.getX();
        y = car.getY();
        z = car.getZ();
    }

    /** 音量が 0 で始まっても鳴らし始める（ループは後から大きくなる）。 */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        // A removed car stops the sound, and the method returns before the position or levels
        // change.
        if (car.isRemoved()) {
            stop();
            return;
        }
        x = car.getX();
        y = car.getY();
        z = car.getZ();
        // Reverse speed counts the same as forward speed.
        double speed = Math.abs(car.getRenderSpeed());
        // Speed as a share of 40 m/s, capped at 1; 20 m/s gives 0.5.
        double fast = Math.min(1.0, speed / FULL_SPEED);
        double v;
        double p;
        switch (role) {
            case EXHAUST -> {
                v = engineVolume();
                // The pitch runs from 0.5 at idle to 1.0 at redline.
                p = 0.5 + 0.5 * rev(speed);
            }
            case EXHAUST_HIGH -> {
                double rev = rev(speed);
                // Fades in with the revs over the base layer.
                v = engineVolume() * rev;
                // One octave above the exhaust layer; a high layer not tuned to it follows its own curve.
                p = CarModel.get(car.getCarId()).sounds().exhaustHighIsOctaveUp()
                        ? 2.0 * (0.5 + 0.5 * rev)
                        : 0.8 + 0.4 * rev;
            }
            case ROAD -> {
                v = fast;
                p = 0.8 + 0.4 * fast;
            }
            case WIND -> {
                // Wind rises with the square: at 20 m/s fast is 0.5, so wind is 0.25 against
                // road's 0.5.
                v = fast * fast;
                p = 0.8 + 0.4 * fast;
            }
            case SLIP, SLIP_CHATTER -> {
                double power = slipPower();
                // Maps power from 2.5 to 6.0 onto 0..1; at 4.25 slip is 0.5 and chatter is 1 × 0.5
                // = 0.5, and at 1.25 slip is 0 and chatter is 0.5.
                double slip = Mth.clamp((power - SLIP_POWER) / (FULL_SLIP_POWER - SLIP_POWER), 0.0, 1.0);
                // Chatter is the light slip just under the squeal, and fades as the squeal takes over.
                v = role == Role.SLIP ? slip : Math.min(1.0, power / SLIP_POWER) * (1.0 - slip);
                // Both slip layers share this pitch, from 0.9 with no squeal to 1.1 at full
                // squeal.
                p = 0.9 + 0.2 * slip;
            }
            case GRAVEL, SAND -> {
                RoadSurface surface = role == Role.GRAVEL ? RoadSurface.GRAVEL : RoadSurface.SAND;
                int on = 0;
                for (Wheel wheel : Wheel.VALUES) {
                    if (car.getRenderSurface(wheel) == surface) {
                        on++;
                    }
                }
                double ground = Math.min(1.0, speed / FULL_GROUND_SPEED);
                // Ground speed share times the share of Wheel.VALUES on the surface: half the
                // wheels on gravel at 10 m/s gives 0.5 × 0.5 = 0.25.
                v = ground * on / Wheel.VALUES.length;
                p = 0.8 + 0.4 * ground;
            }
            default -> { // TURBO
                // A car without a turbo stays silent here; pitch goes from 0.8 to 1.6 as boost
                // reaches 1.
                double boost = car.hasTurbo() ? car.getRenderBoost() : 0.0;
                v = boost;
                p = 0.8 + 0.8 * boost;
            }
        }
        volume = (float) v;
        pitch = (float) p;
    }

    /** エンジン音の大きさ。運転者がいなければ止まっている。 */
    private double engineVolume() {
        return car.getControllingPassenger() == null ? 0.0 : 0.3 + 0.7 * car.getRenderThrottle();
    }

    /** 速さとギアから出した回転数の、アイドル 0〜レッドライン 1 の割合。 */
    private double rev(double speed) {
        CarSpec spec = car.getSpec();
        double[] gears = spec.gears();
        // Neutral and reverse count as first; reverse uses first's ratio anyway.
        double ratio = gears[Mth.clamp(Math.abs(car.getRenderGear()), 1, gears.length) - 1];
        // Speed over radius is wheel rad/s, and 60/2π turns it into rpm after the gear and final
        // drive ratios. For example, 10 m/s with radius 0.3, ratio 3 and final 4 gives about 3820
        // rpm.
        double rpm = speed / spec.wheelRadius() * ratio * spec.finalDrive() * 60.0 / (2.0 * Math.PI);
        // Clamped, so anything below idle reads 0 and anything above redline reads 1.
        return Mth.clamp((rpm - spec.idleRpm()) / (spec.redlineRpm() - spec.idleRpm()), 0.0, 1.0);
    }

    /** 舗装路に接したタイヤのうち最も大きい摩擦電力の、車の重さ (m·g) に対する倍率。 */
    private double slipPower() {
        double max = 0.0;
        for (Wheel wheel : Wheel.VALUES) {
            // Only paved contact counts, so sliding on other surfaces gives no squeal.
            if (car.getRenderSurface(wheel) == RoadSurface.PAVED) {
                max = Math.max(max, car.getRenderFrictionPower(wheel));
            }
        }
        // Dividing by m·g with g = 9.81 m/s² puts the 2.5 and 6.0 thresholds on a scale that does
        // not depend on the car's mass.
        return max / (car.getSpec().mass() * 9.81);
    }
}
