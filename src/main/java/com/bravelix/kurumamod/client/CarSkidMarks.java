/*
 * On each unpaused client tick, each visible car whose marks are enabled has its wheel contact
 * points computed. Where a paved wheel slides hard enough, a segment is added that joins the
 * wheel's last point to its new one. Segments live in one deque kept in birth order and are
 * dropped by age and by a count cap. Each car's last points per wheel are kept in a map so the
 * next tick can continue the ribbon. Rendering draws every kept segment as a flat quad that fades
 * over the last part of its life. All of this state is cleared on login, on logout and when the
 * level changes.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.physics.CarSpec;
import com.bravelix.kurumamod.physics.Wheel;
import com.bravelix.kurumamod.surface.RoadSurface;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * 路面に残るスキッドマーク(車輪の滑り跡)。
 *
 * <p>舗装路に接したタイヤの摩擦電力が車の重さ(m·g)の一定倍を超えたとき、そのタイヤの
 * 接地点を繋ぐリボンを敷く。アルファは滑り度合いで決まり、跡はゲーム内時間でフェードして消える。
 */
@EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT)
public final class CarSkidMarks {

    // 摩擦電力 / (m·g) がこの倍率以下なら滑っていないとみなす
    private static final double MIN_POWER = 2.5;
    // アルファが最大になる倍率
    private static final double FULL_POWER = 6.0;
    // これより遅い車は跡を途切れさせる
    private static final double MIN_SPEED = 1.0;

    // 寿命のうち終わりのフェードに使う割合
    private static final double FADE_SHARE = 0.4;
    /**
     * Alpha at full intensity, e.g. intensity 0.5 gives 0.3 before fading.
     */
    private static final float MAX_ALPHA = 0.6F;
    private static final float SHADE = 0.05F;
    // リボンの幅: 半幅 = タイヤ半径 × WIDTH_PER_RADIUS × 0.5
    private static final double WIDTH_PER_RADIUS = 0.5;

    // 路面からのわずかな持ち上げ
    private static final double LIFT = 0.015;
    // 前回地点からこれ以上離れたら繋がず別のリボンにする
    private static final double MAX_STEP = 6.0;

    // 跡の寿命 1 秒あたりに保持する区間数の上限
    private static final int SEGMENTS_PER_SECOND = 820;

    // タイヤの接地点。sideX/sideZ は幅方向の単位ベクトル、halfWidth はリボンの半幅
    private record Point(double x, double y, double z, double sideX, double sideZ, double halfWidth, float alpha) {
    }

    // リボンの 1 区間。own は自分が運転する車の跡か
    private record Segment(Point from, Point to, long born, boolean own) {
    }

    /**
     * Segments are appended with the current tick, so the deque stays oldest-first and both
     * pruning by age and the count cap can simply drop from the head.
     */
    private static final ArrayDeque<Segment> SEGMENTS = new ArrayDeque<>();
    // 車ごとの各タイヤの最終地点(Wheel.VALUES 順、跡が途切れていれば null)
    private static final Map<Integer, Point[]> TRAILS = new HashMap<>();
    /**
     * Counts only ticks that had a level and were not paused, so marks do not age while the game
     * is paused.
     */
    private static long ticks;
    private static ClientLevel trackedLevel;

    private CarSkidMarks() {
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        reset();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    private static void reset() {
        SEGMENTS.clear();
        TRAILS.clear();
        trackedLevel = null;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.isPaused()) {
            return;
        }
        if (level != trackedLevel) {
            // ワールドが変わったら前のワールドの跡を持ち越さない
            reset();
            trackedLevel = level;
        }
        ticks++;

        // 寿命を超えた区間を先頭(= 最古)から捨てる
        double lifetime = lifetimeTicks();
        // Because segments are in birth order, pruning stops at the first one still alive; with
        // skidMarkSeconds 10 the lifetime is 200 ticks.
        while (!SEGMENTS.isEmpty() && ticks - SEGMENTS.peekFirst().born() > lifetime) {
            SEGMENTS.pollFirst();
        }

        Camera camera = minecraft.gameRenderer.getMainCamera();
        if (!camera.isInitialized()) {
            return;
        }
        Vec3 eye = camera.getPosition();
        Set<Integer> seen = new HashSet<>();
        // Count cap derived from the lifetime, e.g. 10 seconds gives 8200 segments.
        int limit = (int) Math.ceil(ClientConfig.skidMarkSeconds * SEGMENTS_PER_SECOND);
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof CarEntity car)) {
                continue;
            }
            if (!car.shouldRender(eye.x, eye.y, eye.z)) {
                continue;
            }
            boolean own = car.getControllingPassenger() == minecraft.player;
            if (!shows(own)) {
                continue;
            }
            // Cars skipped above are left out of seen, so their last points are dropped after the
            // loop and their marks start afresh when they are tracked again.
            seen.add(car.getId());
            track(car, own, limit);
        }
        // 追跡対象から外れた車の最終地点は捨てる
        TRAILS.keySet().retainAll(seen);
    }

    private static double lifetimeTicks() {
        return ClientConfig.skidMarkSeconds * 20.0;
    }

    private static boolean shows(boolean own) {
        return own ? ClientConfig.showOwnSkidMarks : ClientConfig.showOtherSkidMarks;
    }

    private static void track(CarEntity car, boolean own, int limit) {
        Point[] trail = TRAILS.computeIfAbsent(car.getId(), id -> new Point[Wheel.VALUES.length]);

        // 低速では全タイヤの跡を途切れさせる
        double speed = Math.abs(car.getRenderSpeed());
        if (speed < MIN_SPEED) {
            Arrays.fill(trail, null);
            return;
        }

        CarSpec spec = car.getSpec();
        // Car weight in newtons used to normalise friction power, e.g. mass 1000 gives 9810.
        double reference = spec.mass() * 9.81;
        float yaw = car.getRenderYaw(1.0f) * Mth.DEG_TO_RAD;
        // Yaw 0 gives forward (0, 1), pointing along +Z, and right (-1, 0), i.e. forward turned a
        // quarter turn.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = -forwardZ;
        double rightZ = forwardX;
        // A tire radius of 0.3 gives a half width of 0.075, so the ribbon is 0.15 wide.
        double halfWidth = spec.wheelRadius() * WIDTH_PER_RADIUS * 0.5;

        for (Wheel wheel : Wheel.VALUES) {
            int index = wheel.ordinal();
            // 舗装路以外には跡を残さない
            if (car.getRenderSurface(wheel) != RoadSurface.PAVED) {
                trail[index] = null;
                continue;
            }
            // Maps the range MIN_POWER..FULL_POWER onto 0..1, e.g. power of 4.75 × weight gives
            // (4.75 − 2.5) / 3.5 ≈ 0.64, so alpha is about 0.39.
            double intensity = (car.getRenderFrictionPower(wheel) / reference - MIN_POWER) / (FULL_POWER - MIN_POWER);
            if (intensity <= 0.0) {
                // 滑っていない: 跡を途切れさせる
                trail[index] = null;
                continue;
            }
            intensity = Math.min(1.0, intensity);

            // タイヤの接地点
            double forwardOffset = spec.wheelForwardOffset(wheel);
            double rightOffset = spec.wheelRightOffset(wheel);
            double x = car.getX() + forwardX * forwardOffset + rightX * rightOffset;
            double z = car.getZ() + forwardZ * forwardOffset + rightZ * rightOffset;
            // Body height minus suspension length and tire radius gives the tire's bottom; LIFT
            // keeps the ribbon just above the road so it does not flicker against the block face.
            double y = car.getY() - car.getRenderSuspensionLength(wheel) - spec.wheelRadius() + LIFT;

            Point previous = trail[index];
            // With no previous point, the step falls back to the unit forward vector, so step is 1
            // and the width axis comes out perpendicular to the heading.
            double dx = previous == null ? forwardX : x - previous.x();
            double dz = previous == null ? forwardZ : z - previous.z();
            double step = Math.hypot(dx, dz);
            // A horizontal jump over 6 blocks or a height change over 1 block starts a new ribbon
            // instead of drawing a long bridging quad.
            if (previous != null && (step > MAX_STEP || Math.abs(y - previous.y()) > 1.0)) {
                // 大きく飛んだら繋がず新しい跡として始める
                previous = null;
            }
            double sideX;
            double sideZ;
            if (step < 1.0E-4) {
                // 進行方向が取れないので車の横軸を幅方向にする
                sideX = rightX;
                sideZ = rightZ;
            } else {
                // Turning the travel direction a quarter turn gives the width axis, e.g. (dx, dz)
                // = (0, 2) gives side (−1, 0).
                sideX = -dz / step;
                sideZ = dx / step;
            }
            Point point = new Point(x, y, z, sideX, sideZ, halfWidth, (float) (MAX_ALPHA * intensity));
            if (previous != null) {
                // Making room before appending means the deque never holds more than limit
                // segments, and the oldest marks go first.
                while (SEGMENTS.size() >= limit) {
                    SEGMENTS.pollFirst();
                }
                SEGMENTS.addLast(new Segment(previous, point, ticks, own));
            }
            // The point is kept even when no segment was added, so that the next tick has a start
            // for the ribbon.
            trail[index] = point;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Marks are drawn only at the stage after translucent blocks, and nothing is done when
        // there are none.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || SEGMENTS.isEmpty()) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        // Adding the partial tick makes the fade move smoothly between ticks.
        double now = ticks + event.getPartialTick().getGameTimeDeltaPartialTick(true);
        double lifetime = lifetimeTicks();
        double fadeTicks = lifetime * FADE_SHARE;

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are in world coordinates, so shifting by the camera position makes them
        // camera-relative.
        pose.translate(-eye.x, -eye.y, -eye.z);
        Matrix4f matrix = pose.last().pose();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(KurumaRenderTypes.TRANSLUCENT_OVERLAY);

        for (Segment segment : SEGMENTS) {
            // Visibility is checked again here, so turning a config option off hides marks that
            // already exist.
            if (!shows(segment.own())) {
                continue;
            }
            double remaining = lifetime - (now - segment.born());
            // 寿命の終わりにかけてフェードさせる
            float fade = (float) Mth.clamp(remaining / fadeTicks, 0.0, 1.0);
            if (fade <= 0.0F) {
                continue;
            }
            Point from = segment.from();
            Point to = segment.to();
            // 区間を 1 枚の四角形として描く
            edge(consumer, matrix, from, -1.0, fade);
            edge(consumer, matrix, to, -1.0, fade);
            edge(consumer, matrix, to, 1.0, fade);
            edge(consumer, matrix, from, 1.0, fade);
        }
        // Flushing just this render type draws the marks now, inside this stage.
        buffers.endBatch(KurumaRenderTypes.TRANSLUCENT_OVERLAY);
        pose.popPose();
    }

    // 帯の片側の頂点
    private static void edge(VertexConsumer consumer, Matrix4f matrix, Point point, double side, float fade) {
        // A side of −1 or +1 moves the vertex half the width to either side along the stored width
        // axis; both edges share the point's height.
        double offset = point.halfWidth() * side;
        consumer.addVertex(matrix, (float) (point.x() + point.sideX() * offset), (float) point.y(),
                        (float) (point.z() + point.sideZ() * offset))
                .setColor(SHADE, SHADE, SHADE, point.alpha() * fade);
    }
}
