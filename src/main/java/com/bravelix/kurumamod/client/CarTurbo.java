/*
 * Each unpaused client tick samples boost, throttle and gear from every rendered car into per-car
 * State. It plays the car's blowoff sound when a sharp throttle release or an upshift happens with
 * enough boost and no cooldown running. The two most recent boost samples feed boost(car,
 * partialTick), which interpolates between them for rendering. A car not yet sampled gets the
 * entity's own value instead. States are held in a WeakHashMap keyed by the car.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * ターボの圧力をクライアント側で描画用に補間し、ブローオフ音を鳴らす。
 *
 * <ul>
 *   <li><b>ブローオフ</b>: 圧のかかったままスロットルを離すか、シフトアップした瞬間に鳴る</li>
 * </ul>
 */
@EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT)
public final class CarTurbo {
    private CarTurbo() {}

    private static final class State {
        /** 現在のブーストと、補間用の直前の値。 */
        double boost;
        double previous;
        /** 直前tickのブースト。離す前の圧を憶えておく。 */
        double peak;
        /** 直前tickのスロットル/ギア。離す・変わるの検出用。 */
        double lastThrottle;
        int lastGear;
        /** ブローオフ音の次回まで。同じ音の連打を防ぐ。 */
        int cooldown;
    }

    private static final Map<CarEntity, State> STATES = new WeakHashMap<>();

    /** ターボ付きの車か。 */
    public static boolean hasTurbo(CarEntity car) {
        return car.hasTurbo();
    }

    /** 描画用ブースト（補間済み）。まだ状態の無い車はエンティティの値をそのまま返す。 */
    public static double boost(CarEntity car, float partialTick) {
        State state = STATES.get(car);
        // Example: partialTick 0.5 between previous 0.4 and boost 0.8 gives 0.6.
        return state == null ? car.getRenderBoost() : Mth.lerp(partialTick, state.previous, state.boost);
    }

    /** 補間なしのブースト。 */
    public static double boost(CarEntity car) {
        return car.getRenderBoost();
    }

    // --- tick（毎tick状態を採取 → ブローオフ音） --------------------------------------------

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.isPaused()) {
            return;
        }
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof CarEntity car) || car.isRemoved()) {
                continue;
            }
            // A new State has lastThrottle 0 and lastGear 0, so neither trigger can fire on a
            // car's first sampled tick.
            tick(car, STATES.computeIfAbsent(car, c -> new State()));
        }
    }

    /** これ以下のブーストでは離してもブローオフ音を鳴らさない。 */
    private static final double BLOWOFF_MIN_BOOST = 0.3;

    /** ブローオフ音どうしの最短間隔（tick）。 */
    private static final int BLOWOFF_COOLDOWN = 8;
    
    private static void tick(CarEntity car, State state) {
        state.previous = state.boost;
        state.boost = car.getRenderBoost();
        double throttle = car.getRenderThrottle();
        int gear = car.getRenderGear();

        // Needs a drop from above 0.5 to below 0.25 within one tick; easing off through 0.6, 0.4,
        // 0.2 over two ticks never triggers.
        boolean blowoff = state.lastThrottle > 0.5 && throttle < 0.25;
        boolean upshift = gear > state.lastGear && state.lastGear > 0;
        // Decrementing before the check means that after a sound sets the cooldown to 8, the next
        // one can play on the eighth tick after it.
        if (state.cooldown > 0) {
            state.cooldown--;
        }
        // peak holds the previous tick's boost, so boost that already fell in the release tick
        // still counts: peak 0.8 and boost 0.2 give 0.8.
        double releasedBoost = Math.max(state.peak, state.boost);
        if ((blowoff || upshift)
                && releasedBoost > BLOWOFF_MIN_BOOST
                && state.cooldown == 0
                && car.hasBlowoff()) {
            // Example: releasedBoost 0.8 gives 0.35 + 0.52 = 0.87; the pitch below spans 0.95 to
            // 1.05.
            float volume = (float) (0.35 + 0.65 * releasedBoost);
            float pitch = 0.95F + 0.1F * car.level().getRandom().nextFloat();
            car.level().playLocalSound(car.getX(), car.getY(), car.getZ(),
                    CarModel.get(car.getCarId()).sounds().blowoff(),
                    SoundSource.NEUTRAL, volume, pitch, false);
            state.cooldown = BLOWOFF_COOLDOWN;
        }

        state.peak = state.boost;
        state.lastThrottle = throttle;
        state.lastGear = gear;
    }
}
