package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * 車の走行音を鳴らす。クライアント側で車が現れたら、次のTickで役割ごとの音を鳴らし始める。
 *
 * <p>サウンドエンジンが作り直されると鳴っていた音は止まるので、作り直しの知らせを受け取り、
 * 次のTickで世界の中の車から鳴らし直す。
 */
@EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT)
public final class CarSounds {
    private CarSounds() {}

    /**
     * Tickの上で鳴らし直すための合図。
     */
    private static volatile boolean replayPending;

    /**
     * 現れたばかりの車。車種は現れた後に届く同期データで分かるので、次のTickで鳴らし始める。
     */
    private static final List<CarEntity> JOINED = new ArrayList<>();

    /**
     * クライアント側で車が現れたら、次のTickで役割ごとの音を鳴らし始める。
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide) {
            return;
        }
        if (!(event.getEntity() instanceof CarEntity car)) {
            return;
        }
        // One sound instance per role is started at the next tick; nothing here prevents a car from
        // getting a second set if it joins twice.
        JOINED.add(car);
    }

    /**
     * 作り直しの合図が来ているなら、世界の中の車の音を鳴らし直す。
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The synced data that follows a join has arrived by now; a replay below covers these cars too.
        List<CarEntity> joined = List.copyOf(JOINED);
        JOINED.clear();
        if (!replayPending) {
            // A car of a level left before this tick stays silent.
            joined.stream().filter(car -> car.level() == Minecraft.getInstance().level).forEach(CarSounds::play);
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            // ワールドにいないので合図だけ捨てる。
            replayPending = false;
            return;
        }
        // Cleared before replaying, so a reload signalled during the loop is kept for the next
        // tick rather than lost.
        replayPending = false;
        // Replays every live car because a rebuilt engine drops all playing sounds; cars joining
        // later are covered by onEntityJoin.
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof CarEntity car && !car.isRemoved()) {
                play(car);
            }
        }
    }

    private static void play(CarEntity car) {
        // Each role gets its own CarSound so layers such as exhaust and road can be tuned and
        // stopped independently.
        for (CarSound.Role role : CarSound.Role.values()) {
            Minecraft.getInstance().getSoundManager().play(new CarSound(car, role));
        }
    }

    /**
     * サウンドエンジンが作り直されたら、次のTickでの鳴らし直しを合図する。
     */
    @EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class EngineReload {
        private EngineReload() {}

        @SubscribeEvent
        public static void onSoundEngineLoad(SoundEngineLoadEvent event) {
            replayPending = true;
        }
    }
}
