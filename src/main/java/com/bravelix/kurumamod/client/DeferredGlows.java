/*
 * Collects glow vertices while a shader pack is in use and draws them all in one batch at the end
 * of world rendering. Callers check active() and write position and color through recorder(); the
 * Recorder appends each finished vertex to a static float array. AFTER_SKY empties the array for a
 * new frame unless a mirror is being drawn. AFTER_LEVEL commits the last vertex, draws the array
 * as quads with the light_glow shader and additive blending, then puts the GL state back. The
 * shader comes from shader registration, or from one lazy load attempt in ensureShader that a
 * reload re-enables.
 */
package com.bravelix.kurumamod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;

/**
 * 光り物を最後に描くための仕組み。
 *
 * <p>シェーダーパック使用中は、光芒の頂点（位置と色）をいったん記録しておき、ワールド描画の最後に
 * 専用のシェーダーで加算合成してまとめて描く。
 */
@EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT)
public final class DeferredGlows {
    private static final Logger LOGGER = LogUtils.getLogger();

    private DeferredGlows() {}

    // --- 送信側が問い合わせる窓口 -----------------------------------------------------

    private static ShaderInstance shader;

    /** 記録した頂点（7要素ずつ＝x,y,z,r,g,b,a)。足りなくなれば倍に広げる。 */
    private static float[] data = new float[7 * 1024];

    /**
     * Number of vertices already written to data; a vertex still pending in the Recorder is not
     * counted yet.
     */
    private static int count;

    /** 頂点を data に書き溜める書き込み先。 */
    private static final Recorder RECORDER = new Recorder();

    /**
     * Stops ensureShader from retrying a failed load every frame; onRegisterShaders clears it.
     */
    private static boolean loadAttempted;

    /**
     * 遅らせて描くべきとき。シェーダーがあり、シェーダーパックが使われていて抑止されておらず、
     * 鏡の描画中でないときだけ。
     */
    static boolean active() {
        // Loading runs before the null check so the very first query can already see a shader.
        ensureShader();
        return shader != null && HeadlightVolume.ShaderPacks.inUse()
                && !HeadlightVolume.suppressedByShaderPack()
                && !MirrorRenderer.isRendering();
    }

    /**
     * シェーダーパックの影パスを描いている最中か。
     */
    static boolean skip() {
        return HeadlightVolume.ShaderPacks.renderingShadowPass();
    }

    /** シェーダーがまだ無ければ、一度だけ読み込みを試みる。 */
    private static void ensureShader() {
        if (shader != null || loadAttempted) {
            return;
        }
        // Set before trying so that a failure is not retried.
        loadAttempted = true;
        try {
            shader = new ShaderInstance(Minecraft.getInstance().getResourceManager(),
                    ResourceLocation.fromNamespaceAndPath("kurumamod", "light_glow"),
                    DefaultVertexFormat.POSITION_COLOR);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("光芒のシェーダーを読めなかった。シェーダーパック使用中の光芒は崩れたまま描く", e);
        }
    }

    /**
     * 遅らせて描く頂点の書き込み先。
     */
    static VertexConsumer recorder() {
        return RECORDER;
    }

    /** 頂点の位置と色だけを data に書き溜める VertexConsumer。 */
    private static final class Recorder implements VertexConsumer {
        /**
         * Color is set after addVertex in a chained call, so a vertex is only written out when the
         * next addVertex or a commit arrives.
         */
        private boolean pending;
        private float x;
        private float y;
        private float z;
        private float r = 1.0F;
        private float g = 1.0F;
        private float b = 1.0F;
        private float a = 1.0F;

        @Override
        public VertexConsumer addVertex(float px, float py, float pz) {
            commit();
            x = px;
            y = py;
            z = pz;
            // A vertex that never gets setColor is recorded as opaque white.
            r = g = b = a = 1.0F;
            pending = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Example: 255 maps to 1.0 and 128 to about 0.502.
            r = red / 255.0F;
            g = green / 255.0F;
            b = blue / 255.0F;
            a = alpha / 255.0F;
            return this;
        }

        /**
         * UVs and normals are ignored because only position and color are recorded.
         */
        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float nx, float ny, float nz) {
            return this;
        }

        void commit() {
            if (!pending) {
                return;
            }
            pending = false;
            // Example: at count 1024, 1025 * 7 = 7175 exceeds 7168, so the array doubles to 14336
            // floats.
            if ((count + 1) * 7 > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            int o = count * 7;
            data[o] = x;
            data[o + 1] = y;
            data[o + 2] = z;
            data[o + 3] = r;
            data[o + 4] = g;
            data[o + 5] = b;
            data[o + 6] = a;
            count++;
        }
    }

    // --- シェーダーの登録 -----------------------------------------------------------

    @EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onRegisterShaders(RegisterShadersEvent event) {
            // リロードのたびにシェーダーを登録し直す。
            loadAttempted = false;
            try {
                // With loadAttempted cleared above, ensureShader gets one more try if this fails;
                // on success the callback stores the shader used by active() and the draw.
                event.registerShader(new ShaderInstance(event.getResourceProvider(),
                                ResourceLocation.fromNamespaceAndPath("kurumamod", "light_glow"),
                                DefaultVertexFormat.POSITION_COLOR),
                        loaded -> shader = loaded);
            } catch (IOException e) {
                LOGGER.error("光芒のシェーダーを読めなかった。シェーダーパック使用中の光芒は崩れたまま描く", e);
                shader = null;
            }
        }
    }

    // --- フレームの始まりと提出 ---------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // 新しいフレームの始まりで前の記録を捨てる。鏡の描画中は本編の記録を残す。
            if (!MirrorRenderer.isRendering()) {
                // Dropping the pending vertex too keeps a leftover vertex from being committed
                // into the next frame.
                RECORDER.pending = false;
                count = 0;
            }
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        // Without this the last recorded vertex would never reach data.
        RECORDER.commit();
        // When skipped, the recorded vertices stay until the next AFTER_SKY clears them.
        if (count == 0 || shader == null) {
            return;
        }
        // false leaves the viewport as it is while binding the main target for writing.
        Minecraft.getInstance().getMainRenderTarget().bindWrite(false);

        // 元の行列を保存し、このステージの行列で描く。
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousSorting = RenderSystem.getVertexSorting();
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        // Pushed so that popMatrix below restores the caller's model-view matrix.
        stack.pushMatrix();
        stack.set(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(event.getProjectionMatrix(), VertexSorting.DISTANCE_TO_ORIGIN);

        // ブレンド状態を保存し、加算合成にする。
        boolean wasBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        int saveSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int saveDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int saveSrcA = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int saveDstA = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int saveEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendEquation(GL14.GL_FUNC_ADD);
        // Color becomes destination + source color × source alpha while destination alpha is kept:
        // a glow red of 1.0 at alpha 0.4 over a pixel red of 0.2 gives 0.6.
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false); // 深度は比べるだけで書き込まない
        // Culling is off so quads show from either side.
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader);

        // count is above zero here, so the buffer built below is not empty.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < count; i++) {
            int o = i * 7;
            builder.addVertex(data[o], data[o + 1], data[o + 2])
                    .setColor(data[o + 3], data[o + 4], data[o + 5], data[o + 6]);
        }
        BufferUploader.drawWithShader(builder.buildOrThrow());
        // Reset after the draw so the same vertices are not drawn again.
        count = 0;

        // 保存した状態に戻す。
        GL14.glBlendEquation(saveEquation);
        GL14.glBlendFuncSeparate(saveSrcRgb, saveDstRgb, saveSrcA, saveDstA);
        // Blending stays on if it was already on before.
        if (!wasBlend) GL11.glDisable(GL11.GL_BLEND);
        // Depth writes and culling are set to fixed values, since their earlier state was not
        // read.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();

        stack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        // The saved projection and sorting undo the setProjectionMatrix call above.
        RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
    }
}
