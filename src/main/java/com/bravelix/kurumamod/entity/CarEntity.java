package com.bravelix.kurumamod.entity;

import com.bravelix.kurumamod.part.CarPart;
import com.bravelix.kurumamod.part.CarParts;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;
import com.bravelix.kurumamod.physics.CarSpec;
import com.bravelix.kurumamod.physics.Tire;
import com.bravelix.kurumamod.physics.Turbo;
import com.bravelix.kurumamod.physics.Wheel;
import com.bravelix.kurumamod.surface.RoadSurface;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 運転できる車(後輪駆動)。サーバー側の tick で運転者の入力から走りを計算し、描画や音に要る値を
 * 同期データで配る。
 */
public class CarEntity extends Entity {
    /**
     * Seconds per game tick (20 ticks per second).
     */
    private static final double TICK = 0.05;
    // The tire forces are stiff; sub-steps keep the explicit integration stable.
    private static final int STEPS = 10;
    /**
     * Radians at full steering input, about 31.5 degrees.
     */
    private static final double MAX_STEER = 0.55;
    // N per radian of slip angle per wheel, times the tire's stiffness.
    private static final double CORNERING = 60000.0;
    // Brake demand per wheel in g: above 1, so a hard stop locks the wheels even on pavement.
    private static final double BRAKE_G = 1.3;
    /**
     * Rolling resistance per wheel as a fraction of that wheel's static load, scaled by the tire.
     */
    private static final double ROLLING = 0.015;
    /**
     * Drag force is DRAG × v × |v|: 360 N against the motion at 30 m/s.
     */
    private static final double DRAG = 0.4;
    /**
     * Used only for the load transfer that shortens the springs; grip always uses the static load.
     */
    private static final double CG_HEIGHT = 0.5;
    // N/m per wheel.
    private static final double SPRING = 30000.0;
    /**
     * Suspension length at rest, also the synced default before the first tick.
     */
    private static final double REST_LENGTH = 0.15;

    private static final EntityDataAccessor<String> CAR_ID = key(EntityDataSerializers.STRING);
    private static final EntityDataAccessor<CompoundTag> FITMENT = key(EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<Float> SPEED = key(EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> YAW = key(EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> YAW_OLD = key(EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> THROTTLE = key(EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> GEAR = key(EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BOOST = key(EntityDataSerializers.FLOAT);
    // Three bits of RoadSurface ordinal per wheel, in Wheel.VALUES order.
    private static final EntityDataAccessor<Integer> SURFACES = key(EntityDataSerializers.INT);
    /**
     * Indexed by Wheel ordinal; perWheel makes four keys.
     */
    private static final EntityDataAccessor<Float>[] FRICTION_POWER = perWheel();
    private static final EntityDataAccessor<Float>[] SUSPENSION = perWheel();

    // Server side, in the car's frame: forward and rightward speed (m/s), yaw rate (rad/s, + = right).
    private double forward;
    private double sideways;
    private double yawRate;
    private int gear;
    private double boost;

    public CarEntity(EntityType<? extends CarEntity> type, Level level) {
        super(type, level);
    }

    private static <T> EntityDataAccessor<T> key(EntityDataSerializer<T> serializer) {
        return SynchedEntityData.defineId(CarEntity.class, serializer);
    }

    @SuppressWarnings("unchecked")
    private static EntityDataAccessor<Float>[] perWheel() {
        EntityDataAccessor<Float>[] keys = new EntityDataAccessor[4];
        for (int i = 0; i < 4; i++) {
            keys[i] = key(EntityDataSerializers.FLOAT);
        }
        return keys;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor must be defined here, including all four per-wheel pairs.
        builder.define(CAR_ID, "kurumamod:coupe").define(FITMENT, new CompoundTag())
                .define(SPEED, 0.0F).define(YAW, 0.0F).define(YAW_OLD, 0.0F).define(THROTTLE, 0.0F)
                .define(GEAR, 0).define(BOOST, 0.0F).define(SURFACES, 0);
        for (int i = 0; i < 4; i++) {
            builder.define(FRICTION_POWER[i], 0.0F).define(SUSPENSION[i], (float) REST_LENGTH);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A summon without NBT has no car id and keeps the default.
        if (tag.contains("Car")) {
            setCarId(ResourceLocation.parse(tag.getString("Car")));
        }
        // A missing Parts tag reads as an empty compound, which loads as an empty fitment.
        setFitment(PartFitment.load(tag.getCompound("Parts")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("Car", getCarId().toString());
        tag.put("Parts", getFitment().save());
    }

    public ResourceLocation getCarId() {
        return ResourceLocation.parse(entityData.get(CAR_ID));
    }

    public void setCarId(ResourceLocation carId) {
        entityData.set(CAR_ID, carId.toString());
    }

    public PartFitment getFitment() {
        // Decoded from the synced tag on every call, so each caller gets its own value. tick
        // decodes it once per part lookup.
        return PartFitment.load(entityData.get(FITMENT));
    }

    public void setFitment(PartFitment fitment) {
        entityData.set(FITMENT, fitment.save());
    }

    public CarSpec getSpec() {
        return CarSpec.get(getCarId());
    }

    /** 狙って右クリックできる。 */
    @Override
    public boolean isPickable() {
        return true;
    }

    /** 乗り込む。 */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!level().isClientSide) {
            player.startRiding(this);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** 最初の乗員がプレイヤーなら運転者。 */
    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // A non-player first passenger gives no driver, so the car gets no input.
        return getFirstPassenger() instanceof Player player ? player : null;
    }

    @Nullable
    private CarPart part(PartSlot slot) {
        ResourceLocation id = getFitment().getPart(slot);
        return id == null ? null : CarParts.get(id);
    }

    private Turbo turbo() {
        CarPart part = part(PartSlot.TURBO);
        // A missing part, or one without turbo data, becomes Turbo.NONE, so callers never see
        // null.
        return part == null || part.turbo() == null ? Turbo.NONE : part.turbo();
    }

    public boolean hasTurbo() {
        return turbo().present();
    }

    /** ブローオフはターボがあるときだけ働く。 */
    public boolean hasBlowoff() {
        return hasTurbo() && part(PartSlot.BLOWOFF) != null;
    }

    /** 走りはサーバーが決める。運転者の手元でもサーバーから届く位置に従い、自分の位置を送らない。 */
    @Override
    public boolean isControlledByLocalInstance() {
        return false;
    }

    /** 誰かが運転している間は点灯。 */
    public boolean isHeadlightOn() {
        return getControllingPassenger() != null;
    }

    @Override
    public void tick() {
        super.tick();
        // The client copy only shows what the server publishes.
        if (level().isClientSide) {
            return;
        }
        CarSpec spec = getSpec();
        // The body rides on the block under it: that block's top plus the suspension at rest and the wheel.
        double ride = REST_LENGTH + spec.wheelRadius();
        // Example: with a wheel radius of 0.35, ride is 0.5. At Y 65.6, floor(64.6) + 1 + 0.5 puts
        // the body at 65.5.
        setPos(getX(), Math.floor(getY() - ride - 0.5) + 1.0 + ride, getZ());
        CarPart tirePart = part(PartSlot.TIRE);
        // No tire part, or one without tire data, drives on Tire.NORMAL.
        Tire tire = tirePart == null || tirePart.tire() == null ? Tire.NORMAL : tirePart.tire();
        Turbo turbo = turbo();
        LivingEntity driver = getControllingPassenger();
        double input = driver == null ? 0.0 : Mth.clamp(driver.zza, -1.0F, 1.0F);
        // Minecraft's strafe input is positive to the left; the model steers positive to the right.
        double steer = driver == null ? 0.0 : -Mth.clamp(driver.xxa, -1.0F, 1.0F) * MAX_STEER;

        // Gear 0 only while nobody drives; a new driver always starts in first.
        gear = driver == null ? 0 : gear == 0 ? 1 : gear;
        boolean back = input < 0.0;
        // Pushing against the gear brakes; nearly stopped, it selects that direction instead.
        if (input != 0.0 && back != (gear < 0) && Math.abs(forward) < 0.5) {
            gear = back ? -1 : 1;
        }
        // Exactly one of throttle and brake is non-zero: input toward the gear is throttle, input
        // against it is brake. Example: gear 2, input -1 at 10 m/s gives brake 1.
        double throttle = back == (gear < 0) ? Math.abs(input) : 0.0;
        double brake = Math.abs(input) - throttle;

        double[] gears = spec.gears();
        // Wheel rad/s converted to rpm. Example: 20 m/s on a 0.33 radius is 60.6 rad/s, about 579
        // rpm.
        double wheelRpm = Math.abs(forward) / spec.wheelRadius() * 30.0 / Math.PI;
        // Engine rpm / redline per unit of gearbox ratio.
        double share = wheelRpm * spec.finalDrive() / spec.redlineRpm();
        // Shifts up above 95% of redline and down below 45%. The top gear never shifts up, first
        // never shifts down, and reverse never shifts.
        if (gear > 0 && gear < gears.length && share * gears[gear - 1] > 0.95) {
            gear++;
        } else if (gear > 1 && share * gears[gear - 1] < 0.45) {
            gear--;
        }
        // Reverse uses first gear's ratio.
        double ratio = gear == 0 ? 0.0 : gears[Math.abs(gear) - 1] * spec.finalDrive();
        // The clutch slips below idle, so the engine never runs slower than that.
        double rpm = Math.max(spec.idleRpm(), wheelRpm * ratio);
        // Boost moves toward throttle × steady boost by at most spoolRate × TICK per tick, so
        // lifting off bleeds it down at most that fast. Without a turbo it stays 0.
        boost = turbo.present() ? boost + Mth.clamp(throttle * turbo.steadyBoost(spec, rpm) - boost,
                -turbo.spoolRate() * TICK, turbo.spoolRate() * TICK) : 0.0;
        // No torque at or above redline acts as a rev limiter.
        double torque = rpm >= spec.redlineRpm() ? 0.0
                : spec.engineTorque(rpm) * (1.0 + turbo.boostGain() * boost) * throttle;
        // signum(gear) makes the force negative in reverse and zero in neutral, where ratio is
        // already 0.
        double drive = torque * ratio / spec.wheelRadius() * Math.signum(gear);

        double mass = spec.mass();
        // Static load per wheel, a quarter of the car's weight.
        double weight = mass * 9.81 / 4.0;
        // Integrated locally through the sub-steps and written back once after them.
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        double[] grip = new double[4];
        double[] rolling = new double[4];
        int surfaces = 0;
        for (Wheel wheel : Wheel.VALUES) {
            int i = wheel.ordinal();
            double ahead = spec.wheelForwardOffset(wheel);
            double right = spec.wheelRightOffset(wheel);
            // The block under the contact patch; right is (-cos, -sin).
            RoadSurface surface = RoadSurface.of(level().getBlockState(BlockPos.containing(
                    getX() - Math.sin(yaw) * ahead - Math.cos(yaw) * right,
                    getY() - getRenderSuspensionLength(wheel) - spec.wheelRadius() - 0.5,
                    getZ() + Math.cos(yaw) * ahead - Math.sin(yaw) * right)));
            grip[i] = surface.gripScale() * tire.gripOn(surface.surfaceName()) * weight;
            rolling[i] = ROLLING * tire.rollingOn(surface.surfaceName()) * weight;
            // Packs 3 bits per wheel, so RoadSurface must have at most 8 values.
            surfaces |= surface.ordinal() << 3 * i;
        }

        double step = TICK / STEPS;
        // Yaw inertia approximated as mass × wheelbase² / 4.
        double inertia = mass * spec.wheelbase() * spec.wheelbase() / 4.0;
        double[] power = new double[4];
        double ax = 0.0;
        double ay = 0.0;
        for (int n = 0; n < STEPS; n++) {
            double forceForward = -DRAG * forward * Math.abs(forward);
            double forceRight = 0.0;
            double moment = 0.0;
            for (Wheel wheel : Wheel.VALUES) {
                int i = wheel.ordinal();
                double ahead = spec.wheelForwardOffset(wheel);
                double right = spec.wheelRightOffset(wheel);
                double cos = Math.cos(wheel.front() ? steer : 0.0);
                double sin = Math.sin(wheel.front() ? steer : 0.0);
                // Contact patch velocity in the car's frame, then along and across the wheel.
                double vx = forward - yawRate * right;
                double vy = sideways + yawRate * ahead;
                double along = vx * cos + vy * sin;
                double across = vy * cos - vx * sin;
                // Brakes and rolling resistance may stop this wheel's share of the car, never push it back.
                double resist = Math.min(brake * BRAKE_G * weight + rolling[i], mass / 4.0 * Math.abs(along) / step);
                // Rear-wheel drive: each rear wheel takes half the drive force.
                double wanted = (wheel.front() ? 0.0 : drive / 2.0) - Math.signum(along) * resist;
                double longForce;
                double sideForce;
                double slip;
                // With non-negative grip, resist is only positive when along is non-zero, so slip
                // is never zero in this branch.
                if (resist > grip[i]) {
                    // A locked wheel slides: friction opposes its whole contact velocity.
                    slip = Math.hypot(along, across);
                    longForce = -grip[i] * along / slip;
                    sideForce = -grip[i] * across / slip;
                } else {
                    // Driving takes its share of the friction circle first, which costs cornering grip.
                    longForce = Mth.clamp(wanted, -grip[i], grip[i]);
                    // longForce is clamped to ±grip, so the square root never goes negative.
                    double side = Math.sqrt(grip[i] * grip[i] - longForce * longForce);
                    // Slip angle ≈ across / along; below 5 m/s counts as 5 to keep the force finite.
                    double cornering = CORNERING * tire.stiffness() / Math.max(Math.abs(along), 5.0);
                    sideForce = Mth.clamp(-cornering * across, -side, side);
                    slip = Math.abs(across);
                }
                // Averaged over the sub-steps, giving the per-tick watt value read by
                // getRenderFrictionPower.
                power[i] += Math.hypot(longForce, sideForce) * slip / STEPS;
                double fx = longForce * cos - sideForce * sin;
                double fy = longForce * sin + sideForce * cos;
                forceForward += fx;
                forceRight += fy;
                // Yaw moment, positive turning right, from each wheel's force about the centre.
                moment += ahead * fy - right * fx;
            }
            ax = forceForward / mass;
            ay = forceRight / mass;
            // The car's frame turns with it, which moves speed between its two axes.
            double nextForward = forward + (ax + yawRate * sideways) * step;
            sideways += (ay - yawRate * forward) * step;
            // forward is updated last so the sideways update above uses the same old forward.
            forward = nextForward;
            // Yaw rate is updated after the velocities, and yaw after that, so each sub-step uses
            // the new rate.
            yawRate += moment / inertia * step;
            yaw += yawRate * step;
        }
        // World motion: forward is along (-sin yaw, cos yaw), so yaw 0 moves toward +Z.
        setPos(getX() - (Math.sin(yaw) * forward + Math.cos(yaw) * sideways) * TICK, getY(),
                getZ() + (Math.cos(yaw) * forward - Math.sin(yaw) * sideways) * TICK);
        // Wrapped into -180..180 degrees.
        setYRot(Mth.wrapDegrees((float) (yaw / Mth.DEG_TO_RAD)));

        // YAW_OLD takes the last tick's YAW before YAW changes, for the interpolation in
        // getRenderYaw.
        entityData.set(YAW_OLD, entityData.get(YAW));
        entityData.set(YAW, getYRot());
        entityData.set(SPEED, (float) forward);
        entityData.set(THROTTLE, (float) throttle);
        entityData.set(GEAR, gear);
        entityData.set(BOOST, (float) boost);
        entityData.set(SURFACES, surfaces);
        for (Wheel wheel : Wheel.VALUES) {
            int i = wheel.ordinal();
            // Load moves forward under braking and outward in a turn; a spring shortens under extra load.
            double load = mass * CG_HEIGHT / 2.0 * ((wheel.front() ? -ax : ax) / spec.wheelbase()
                    - Math.signum(spec.wheelRightOffset(wheel)) * ay / spec.track());
            // ax and ay come from the last sub-step only. Example: from length 0.15 toward a
            // target of 0.10, the next tick shows 0.125.
            double length = getRenderSuspensionLength(wheel);
            // Half way per tick stands in for the dampers.
            entityData.set(SUSPENSION[i], (float) (length + (REST_LENGTH - load / SPRING - length) * 0.5));
            entityData.set(FRICTION_POWER[i], (float) power[i]);
        }
    }

    /** 前向きの速さ(m/s、後退は負)。 */
    public double getRenderSpeed() {
        return entityData.get(SPEED);
    }

    /** 向き(度、0 で +Z 向き)。前の tick の値から補間する。 */
    public float getRenderYaw(float partialTick) {
        return Mth.rotLerp(partialTick, entityData.get(YAW_OLD), entityData.get(YAW));
    }

    /** アクセル開度(0〜1)。 */
    public double getRenderThrottle() {
        return entityData.get(THROTTLE);
    }

    /** ギア(1〜、0 はニュートラル、-1 は後退)。 */
    public int getRenderGear() {
        return entityData.get(GEAR);
    }

    /** ターボの過給(0〜1)。 */
    public double getRenderBoost() {
        return entityData.get(BOOST);
    }

    /** タイヤの下の路面。 */
    public RoadSurface getRenderSurface(Wheel wheel) {
        // Reads back the 3-bit field written in tick; & 7 masks one wheel.
        return RoadSurface.values()[entityData.get(SURFACES) >> 3 * wheel.ordinal() & 7];
    }

    /** タイヤの摩擦力 × 滑り速度(W)。 */
    public double getRenderFrictionPower(Wheel wheel) {
        return entityData.get(FRICTION_POWER[wheel.ordinal()]);
    }

    /** サスペンションの長さ(ブロック)。荷重が掛かると縮む。 */
    public double getRenderSuspensionLength(Wheel wheel) {
        return entityData.get(SUSPENSION[wheel.ordinal()]);
    }
}
