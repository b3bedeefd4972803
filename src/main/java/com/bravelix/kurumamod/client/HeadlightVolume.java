/*
 * Adds per-pixel headlight light and fog shafts to the world picture. Each frame, onRenderLevel
 * resets its per-frame flags and keeps the view matrix at AFTER_SKY. At AFTER_TRIPWIRE_BLOCKS it
 * gathers the lamps of nearby lit cars into LAMPS and copies the screen's color and depth. It then
 * draws one full-screen quad with the headlight_volume shader at AFTER_LEVEL, or at AFTER_WEATHER
 * straight into a shader pack's color texture when that option is on. The shaders come from
 * RegisterShadersEvent, or from a one-time load in ensureShaders, and ShaderPacks probes
 * Iris/Oculus and OptiFine by reflection to decide whether to stand aside.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.entity.CarEntity;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

/**
 * ヘッドライトの光（当たる光と霧の中の筋）を画素ごとに描く。
 */
@EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT)
public final class HeadlightVolume {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Length of LAMPS, which collect fills through CarLights.collectLamps, each call writing from
     * the current running count.
     */
    private static final int MAX_LAMPS = 128;

    /** どこまでの車のヘッドライトを集めるか（ブロック） */
    private static final double MAX_DISTANCE = 128.0;
    /**
     * Never below 128 blocks: a headlightRange of 200 gives max(128, 232) = 232, while a range of
     * 50 gives max(128, 82) = 128.
     */
    private static double collectDistance() {
        return Math.max(MAX_DISTANCE, ClientConfig.headlightRange + 32);
    }

    /* ── 霧の濃さの基準 ── */
    private static final float CLEAR_FOG = 0.025f;
    /**
     * fogDensity scales these by the rain and thunder levels; a full storm (both at 1) adds 0.05 +
     * 0.03 = 0.08 to the configured fog.
     */
    private static final float RAIN_FOG = 0.05f;
    private static final float THUNDER_FOG = 0.03f;

    /**
     * The light shader, null until the registration callback or ensureShaders sets it; isActive
     * stays false while it is null.
     */
    private static ShaderInstance shader;

    /** 影の絵を描くシェーダー */
    private static ShaderInstance shadowShader;

    /** 描く直前の画面を写す箱 */
    private static TextureTarget copy;

    /**
     * Lamp matrices for the current frame; only the first lampCount entries are valid, and
     * HeadlightShadows.uploadLamps reads them from here.
     */
    private static final Matrix4f[] LAMPS = new Matrix4f[MAX_LAMPS];
    /**
     * Stops ensureShaders from retrying every frame after a failure; onRegisterShaders clears it
     * so a resource reload allows one more try.
     */
    private static boolean loadAttempted;
    /** ensureShaders で自分で読んだシェーダー。ゲームは閉じないので、差し替えるときにここで閉じる */
    private static final List<ShaderInstance> OWN = new ArrayList<>();

    private HeadlightVolume() {
    }

    /**
     * 光を今のフレームに描けるか。
     * シェーダーがそろっていて、シェーダーパックに止められていないときだけ真。
     */
    public static boolean isActive() {
        // Called from each render event, so a missing shader is loaded lazily on first use.
        ensureShaders();
        return shader != null && shadowShader != null && !suppressedByShaderPack();
    }

    /**
     * 合図のイベントで読めていないシェーダーを、一度だけ自分で読む。
     */
    static void ensureShaders() {
        // && binds tighter than ||, so this returns when both shaders exist or when a load was
        // already tried, even if that try failed.
        if (shader != null && shadowShader != null || loadAttempted) {
            return;
        }
        // Set before the try so that a throwing load still counts as the single attempt.
        loadAttempted = true;

        try {
            ResourceManager resources = Minecraft.getInstance().getResourceManager();
            // Only the missing shader is loaded, so an instance handed over by the event is never
            // replaced here.
            if (shader == null) {
                shader = new ShaderInstance(resources,
                        ResourceLocation.fromNamespaceAndPath("kurumamod", "headlight_volume"),
                        DefaultVertexFormat.POSITION);
                // Recorded so that replace closes this instance once the event supplies its own.
                OWN.add(shader);
            }
            if (shadowShader == null) {
                shadowShader = new ShaderInstance(resources,
                        ResourceLocation.fromNamespaceAndPath("kurumamod", "headlight_shadow"),
                        DefaultVertexFormat.POSITION);
                OWN.add(shadowShader);
            }
            LOGGER.info("ヘッドライトのシェーダーを自分で読んだ（読み直しの合図が来なかった。シェーダーパックを有効にしたまま起動したとき）");
        } catch (IOException | RuntimeException e) {
            // Whichever shader is still null keeps isActive false, so rendering is skipped.
            LOGGER.error("ヘッドライトのシェーダーを読めなかった。形を積む描き方で代用する", e);
        }
    }

    /**
     * 設定でシェーダーパックとの併用を切っていて、シェーダーパックが使われている
     * （使われているか判らないときも含む）なら真。
     */
    public static boolean suppressedByShaderPack() {
        // When the config allows shader packs, the && short-circuits and ShaderPacks is never
        // queried here.
        return !ClientConfig.headlightWithShaderPacks && ShaderPacks.inUse();
    }

    /**
     * Iris/Oculus や OptiFine のシェーダーパックが使われているかをリフレクションで調べる。
     * 調べられなければ使われているものとして扱う。
     */
    static final class ShaderPacks {
        private static boolean resolved;
        private static Method irisInUse;
        private static Method irisShadowPass;
        private static Object irisApi;
        private static Method optifineInUse;
        /**
         * Sticky: once set, inUse returns true on every later call.
         */
        private static boolean unknown;

        private ShaderPacks() {
        }

        static boolean inUse() {
            if (!resolved) {
                resolve();
            }
            if (unknown) {
                return true;
            }
            boolean inUse;
            try {
                // A null method means that mod is absent or was not found; invoke's result is
                // unboxed from Boolean.
                inUse = (irisInUse != null && (boolean) irisInUse.invoke(irisApi))
                        || (optifineInUse != null && (boolean) optifineInUse.invoke(null));
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOGGER.warn("シェーダーパックが使われているか聞けなかった。以後は使われているものとして扱う", e);
                // Any failure on a call turns the answer permanently into "in use".
                unknown = true;
                return true;
            }
            // last starts as null, so the first answer is logged, and after that only a change
            // between in use and not in use.
            if (last == null || last != inUse) {
                LOGGER.info(inUse ? "シェーダーパックが使われている（光の効果を描くかは設定 headlightWithShaderPacks しだい）"
                        : "シェーダーパックは使われていない。ヘッドライトを画素ごとに描く");
                last = inUse;
            }
            return inUse;
        }

        /** Iris が影の絵を描いている最中か */
        static boolean renderingShadowPass() {
            if (!resolved) {
                resolve();
            }
            // Null when Iris is absent, when its lookup failed, or after an earlier call threw,
            // because the catch below clears it and later calls skip reflection.
            if (irisShadowPass == null) {
                return false;
            }
            try {
                return (boolean) irisShadowPass.invoke(irisApi);
            } catch (ReflectiveOperationException | RuntimeException e) {
                irisShadowPass = null;
                return false;
            }
        }

        private static Boolean last;

        private static void resolve() {
            resolved = true;
            // The Iris class is only looked up when one of these mod ids is loaded, so a missing
            // Iris does not set unknown.
            boolean iris = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
            if (iris) {
                try {
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    // getInstance is static, hence invoke(null); the returned object is the
                    // receiver for both later calls.
                    irisApi = api.getMethod("getInstance").invoke(null);
                    irisInUse = api.getMethod("isShaderPackInUse");
                    irisShadowPass = api.getMethod("isRenderingShadowPass");
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    LOGGER.warn("Oculus / Iris の API が見つからない。シェーダーパックが使われているものとして扱う", e);
                    unknown = true;
                }
            }
            try {
                // OptiFine is probed whatever the mod list says; ClassNotFoundException just
                // leaves optifineInUse null.
                Class<?> config = Class.forName("net.optifine.Config");
                optifineInUse = config.getMethod("isShaders");
            } catch (ClassNotFoundException ignored) {
                // 入っていない
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                LOGGER.warn("OptiFine のシェーダーの状態が聞けない。使われているものとして扱う", e);
                unknown = true;
            }
        }
    }

    /**
     * A separate nested class because it listens on the mod bus, while the outer class listens on
     * the default game bus for render stages.
     */
    @EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void onRegisterShaders(RegisterShadersEvent event) {
            // 合図で読み直すので、自分で読む試みもやり直せるようにする
            loadAttempted = false;
            try {
                // Each callback stores the instance the game loaded, passing it through replace so
                // that a shader loaded by ensureShaders is closed first.
                event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("kurumamod", "headlight_volume"),
                        DefaultVertexFormat.POSITION), loaded -> shader = replace(shader, loaded));
                event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("kurumamod", "headlight_shadow"),
                        DefaultVertexFormat.POSITION), loaded -> shadowShader = replace(shadowShader, loaded));
            } catch (IOException e) {
                LOGGER.error("ヘッドライトのシェーダーを読めなかった。形を積む描き方で代用する", e);
                // Both fields are cleared and any self-loaded ones closed; because loadAttempted
                // was just reset, ensureShaders may try its own load on the next isActive call.
                shader = replace(shader, null);
                shadowShader = replace(shadowShader, null);
            }
        }

        /** The game closes only the shaders it was handed, so one read by ensureShaders is closed here. */
        private static ShaderInstance replace(ShaderInstance old, ShaderInstance loaded) {
            // remove returns true only when old was in OWN and also drops it, so no instance is
            // closed twice; a null old is never in the list.
            if (OWN.remove(old)) {
                old.close();
            }
            return loaded;
        }
    }

    /**
     * The model-view matrix from the main pass's AFTER_SKY; together with PROJECTION it gives the
     * inverse matrix in render.
     */
    private static final Matrix4f VIEW = new Matrix4f();
    /**
     * Set at AFTER_SKY and cleared at AFTER_LEVEL, so a frame whose view was not captured draws
     * nothing.
     */
    private static boolean viewCaptured;
    /**
     * Makes the start-of-rendering log appear once per session.
     */
    private static boolean announced;

    /** AFTER_TRIPWIRE_BLOCKS の時点の画面の写し */
    private static TextureTarget solid;
    /**
     * Reset each frame at AFTER_SKY and set only when lamps were found; render refuses to draw
     * without it.
     */
    private static boolean solidCaptured;
    /** 今のフレームの前半で集めた光の数。0 なら何も描かない */
    private static int lampCount;
    /**
     * Kept from AFTER_TRIPWIRE_BLOCKS together with frameCamera and framePartialTick, so a later
     * stage draws with that stage's camera.
     */
    private static final Matrix4f PROJECTION = new Matrix4f();
    /** 光を集めたときのカメラ位置 */
    private static Vec3 frameCamera = Vec3.ZERO;
    private static float framePartialTick;

    /** このフレームで描いたか */
    private static boolean renderedThisFrame;
    /** シェーダーパックの合成前に描いたか */
    private static boolean packSurfaceDone;

    /** 影の絵をつくったか（このフレームでは1度きり） */
    private static boolean shadowsDone;

    /* ── 筋の見え方の調整（明るさの設定を掛ける） ── */
    private static final float SURFACE_GAIN = 5.0f;
    /**
     * Both gains are multiplied by headlightBrightness: at 1.0 the shader gets 5 and 120, at 0.5
     * it gets 2.5 and 60.
     */
    private static final float VOLUME_GAIN = 120.0f;

    /**
     * AFTER_SKY で視点を、AFTER_TRIPWIRE_BLOCKS で光と固体の絵を取り、AFTER_LEVEL で描く。
     * シェーダーパックの合成前に描くなら AFTER_WEATHER で。
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Stages are matched in frame order: AFTER_SKY, AFTER_TRIPWIRE_BLOCKS, AFTER_WEATHER,
        // AFTER_LEVEL.
        RenderLevelStageEvent.Stage stage = event.getStage();

        if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // Flags are reset only in the main pass, so a mirror pass inside the frame does not
            // wipe state that is still being built.
            if (!MirrorRenderer.isRendering()) {
                VIEW.set(event.getModelViewMatrix());
                viewCaptured = true;
                solidCaptured = false;
                renderedThisFrame = false;
                packSurfaceDone = false;
                shadowsDone = false;
            }
            return;
        }
        // Handled before the isActive check because renderBeforePackComposite makes its own
        // checks.
        if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            // The last stage before AFTER_LEVEL: a pack's picture is complete but not yet composited.
            renderBeforePackComposite();
            return;
        }

        // Mirror passes and frames without a captured view are left untouched.
        if (!isActive() || MirrorRenderer.isRendering() || !viewCaptured) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        RenderTarget main = mc.getMainRenderTarget();

        if (stage == RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) {
            // A count of 0 skips the snapshot, and render then returns at once.
            lampCount = collect(level, event.getCamera().getPosition(),
                    event.getPartialTick().getGameTimeDeltaPartialTick(true));
            PROJECTION.set(event.getProjectionMatrix());
            frameCamera = event.getCamera().getPosition();
            framePartialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
            if (lampCount > 0) {
                // Reuses the previous solid buffer and only resizes it when the window size
                // changed.
                solid = snapshot(solid, main);
                solidCaptured = true;
            }
            return;
        }

        if (stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        // AFTER_LEVEL
        viewCaptured = false;

        // packMode chosen by case: 2 after a pre-composite draw, 3 when a pack is in use and
        // nothing was drawn yet, otherwise 0.
        if (packSurfaceDone) {
            render(level, main, -1, 2.0f);
        } else if (!renderedThisFrame) {
            // This queries ShaderPacks even when the config allows packs, so with a pack active
            // the shader gets 3 instead of 0.
            render(level, main, -1, ShaderPacks.inUse() ? 3.0f : 0.0f);
        }
    }

    /**
     * シェーダーパックの合成前に、パックの色の絵へ直接描く。
     */
    public static void renderBeforePackComposite() {
        // Does nothing when the frame was already drawn, when no view was captured, or when
        // headlightPackPreComposite is off.
        if (renderedThisFrame || !viewCaptured || !isActive() || MirrorRenderer.isRendering()
                || !ClientConfig.headlightPackPreComposite) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // A negative value means IrisScene has no pack color texture to draw into.
        int packScene = IrisScene.colorTexture();
        if (packScene < 0) {
            return;
        }
        // 呼び出し元のバインドと表示範囲を覚えておく
        int drawFramebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        // Read and draw bindings are saved separately because snapshot and render rebind both.
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        try {
            render(mc.level, mc.getMainRenderTarget(), packScene, 1.0f);
            // Marks the pack path, so AFTER_LEVEL draws again with packMode 2 instead of skipping.
            packSurfaceDone = true;
        } finally {
            // 呼び出し元の状態に戻す
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GlStateManager._viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
    }

    /**
     * 画面全体に一枚の四角を描き、シェーダーで光を足す。
     * packScene が 0 以上ならシェーダーパックの色の絵に描く。
     */
    private static void render(ClientLevel level, RenderTarget main, int packScene, float packMode) {
        int count = lampCount;
        // Nothing is drawn with no lamps or no solid snapshot, and renderedThisFrame stays false.
        if (count == 0 || !solidCaptured) {
            return;
        }
        // Set before drawing so that the other stage's entry point sees this frame as drawn.
        renderedThisFrame = true;
        int width = main.width;
        int height = main.height;

        // Taken now, after more of the world was drawn than in solid; the shader reads the final
        // depth from copy and the earlier depth from solid.
        copy = snapshot(copy, main);
        // When drawing into a pack texture, a copy of it is read, so the shader never samples the
        // texture it writes to.
        int packColor = packScene >= 0 ? IrisScene.copy(packScene) : -1;
        main.bindWrite(true);
        Vec3 camera = frameCamera;

        // 影の絵はフレームに一度だけ作る
        if (!shadowsDone) {
            // update, uploadLamps and renderMap run in this order once per frame; the second
            // render of a frame reuses the map.
            HeadlightShadows.update(level, camera);
            HeadlightShadows.uploadLamps(LAMPS, count);
            HeadlightShadows.renderMap(shadowShader, count, camera, main);
            shadowsDone = true;
        }

        // Inverse of projection times view, so the shader can map a screen position and its depth
        // back through this frame's matrices.
        Matrix4f invViewProj = new Matrix4f(PROJECTION).mul(VIEW).invert();

        // On the pack path, both the scene and the solid samplers use the pack copy, while depth
        // still comes from the main-target snapshots.
        shader.setSampler("SceneSampler", packColor >= 0 ? packColor : copy.getColorTextureId());
        shader.setSampler("FinalDepthSampler", copy.getDepthTextureId());
        shader.setSampler("SolidSampler", packColor >= 0 ? packColor : solid.getColorTextureId());
        shader.setSampler("DepthSampler", solid.getDepthTextureId());
        shader.setSampler("ShadowSampler", HeadlightShadows.mapTexture());
        shader.setSampler("VoxelSampler", HeadlightShadows.voxelTexture());
        HeadlightShadows.setGridUniforms(shader, camera);
        // The map height depends on the lamp count, so the shader gets the size that renderMap
        // used.
        shader.safeGetUniform("ShadowSize").set((float) HeadlightShadows.MAP_WIDTH, HeadlightShadows.mapHeight(count));
        shader.safeGetUniform("InvViewProj").set(invViewProj);
        shader.setSampler("LampSampler", HeadlightShadows.lampTexture());
        shader.safeGetUniform("LampCount").set(count);
        shader.safeGetUniform("LightRange").set((float) ClientConfig.headlightRange);
        shader.safeGetUniform("FogDensity").set(fogDensity(level, framePartialTick));
        shader.safeGetUniform("ScreenSize").set(width, height);
        float brightness = (float) ClientConfig.headlightBrightness;
        shader.safeGetUniform("SurfaceGain").set(SURFACE_GAIN * brightness);
        shader.safeGetUniform("VolumeGain").set(VOLUME_GAIN * brightness);
        shader.safeGetUniform("SmokeGain").set((float) ClientConfig.headlightSmoke);
        shader.safeGetUniform("PackMode").set(packMode);
        shader.safeGetUniform("PackContrast").set((float) ClientConfig.headlightPackContrast);
        shader.safeGetUniform("PackTint").set((float) ClientConfig.headlightPackTint);
        shader.safeGetUniform("PackAdd").set((float) ClientConfig.headlightPackAdd);
        float[] lightColor = ClientConfig.headlightColor.rgb();
        shader.safeGetUniform("LightColor").set(lightColor[0], lightColor[1], lightColor[2]);

        // 深さも混ぜも使わず全面に描く
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();

        if (packScene >= 0) {
            // Redirects drawing to the pack texture; main is bound again right after, so later
            // drawing goes back to the main target.
            IrisScene.bindForWrite(packScene);
        }
        RenderSystem.setShader(() -> shader);
        // The corners span -1 to 1 on both axes: one quad for the whole target.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        builder.addVertex(-1.0f, -1.0f, 0.0f);
        builder.addVertex(1.0f, -1.0f, 0.0f);
        builder.addVertex(1.0f, 1.0f, 0.0f);
        builder.addVertex(-1.0f, 1.0f, 0.0f);
        BufferUploader.drawWithShader(builder.buildOrThrow());
        if (packScene >= 0) {
            main.bindWrite(true);
        }

        // Restores depth testing and writing; blending is left disabled.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        if (!announced) {
            announced = true;
            LOGGER.info("ヘッドライトを画素ごとに描き始めた（{} 灯、{}x{}）", count, width, height);
        }
    }

    /**
     * {@code main} の色と深さを {@code target} へそのまま写す。大きさが変われば合わせる。
     */
    private static TextureTarget snapshot(TextureTarget target, RenderTarget main) {
        int width = main.width;
        int height = main.height;
        if (target == null) {
            target = new TextureTarget(width, height, true, Minecraft.ON_OSX);
        } else if (target.width != width || target.height != height) {
            target.resize(width, height, Minecraft.ON_OSX);
        }
        // Stencil is matched to main so both depth buffers share a format, which a depth blit
        // requires.
        if (main.isStencilEnabled() && !target.isStencilEnabled()) {
            target.enableStencil();
        }
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
        // Same size on both sides, so nothing is scaled; GL_NEAREST is the only filter allowed
        // when depth is copied.
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
        // Leaves main bound for writing, as the caller expects.
        main.bindWrite(true);
        return target;
    }

    /** ヘッドライトをつけた車の灯りを近い順に集める */
    private static int collect(ClientLevel level, Vec3 camera, float partialTick) {
        List<CarEntity> cars = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof CarEntity car
                    && car.isHeadlightOn() && car.position().distanceToSqr(camera) < collectDistance() * collectDistance()) {
                cars.add(car);
            }
        }
        // Nearest cars first, so the limit drops the farthest ones.
        cars.sort(Comparator.comparingDouble(car -> car.position().distanceToSqr(camera)));
        int wanted = ClientConfig.headlightCars;
        // 11 以上なら影の絵の上限まで、それ以外は台数の 2 倍の灯まで
        int limit = wanted >= 11 ? HeadlightShadows.maxLamps()
                : Math.min(HeadlightShadows.maxLamps(), Math.max(1, wanted) * 2);
        int count = 0;
        int taken = 0;
        for (CarEntity car : cars) {
            // For example, headlightCars 3 gives a limit of min(maxLamps, 6), so at most 3 cars or
            // 6 lamps; 0 or less gives 2, which is one car.
            if (count >= limit || taken >= limit / 2) {
                break;
            }
            // collectLamps writes from index count and returns how many lamps it added, which can
            // push count past limit.
            count += CarLights.collectLamps(car, partialTick, camera, LAMPS, count);
            taken++;
        }
        // Clamps an overshoot from the last car, so lampCount never exceeds limit.
        return Math.min(count, limit);
    }

    /** 設定の霧の濃さに雨と雷の分を足す */
    private static float fogDensity(ClientLevel level, float partialTick) {
        // For example, a configured 0.02 in full rain without thunder gives 0.02 + 0.05 = 0.07.
        return (float) ClientConfig.headlightFog
                + RAIN_FOG * level.getRainLevel(partialTick)
                + THUNDER_FOG * level.getThunderLevel(partialTick);
    }
}
