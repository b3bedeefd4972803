/*
 * Draws car models from vertex buffers already on the GPU through the custom car_mesh shader,
 * passing the pose matrix, normal matrix and packed light as uniforms. The shared static shader
 * field is filled either by the mod-bus registration callback or by a lazy load in ensureShader.
 * Callers are expected to check enabled() before draw(), because draw uses the shader field
 * without checking it for null.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.slf4j.Logger;

/**
 * 車のメッシュ用の GPU シェーダー。ポーズ行列・法線行列・ライトを uniform で渡し、
 * GPU に置いたモデルの頂点バッファをそのまま描く。
 *
 * <p>シェーダーが読めなかった場合は {@link #enabled()} が false を返し、呼び出し側は従来の描き方に戻る。
 */
public final class CarMeshes {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation SHADER =
            ResourceLocation.fromNamespaceAndPath("kurumamod", "car_mesh");

    /**
     * Null means no usable shader, so enabled() reports false and callers use the older drawing
     * path.
     */
    private static ShaderInstance shader;
    // 読み込みを試みたか。シェーダー登録のたびに戻して再試行する。
    private static boolean loadAttempted;

    private CarMeshes() {
    }

    static ShaderInstance shader() {
        return shader;
    }

    /**
     * GPU メッシュ経路を使うか。コンフィグで無効、またはシェーダーパック使用中なら使わない。
     * それ以外はシェーダーを読み込み、読めたときだけ使う。
     */
    static boolean enabled() {
        // When the config flag is off or a shader pack is active, this returns before any shader
        // load is attempted, so a failed load is never logged in those cases.
        if (!ClientConfig.gpuCarMeshes || HeadlightVolume.ShaderPacks.inUse()) {
            return false;
        }
        ensureShader();
        return shader != null;
    }

    /**
     * テクスチャ付きの車メッシュをシェーダーで描く。メッシュが無ければ何もしない。
     */
    static void draw(ObjModel model, boolean withoutTire, boolean mirrorX,
                     ResourceLocation texture, PoseStack.Pose pose, int packedLight) {
        VertexBuffer mesh = model.gpuMesh(withoutTire, mirrorX);
        if (mesh == null) {
            return;
        }
        RenderType type = KurumaRenderTypes.carMesh(texture);
        // The render type for this texture sets up render state before the uniforms are set and
        // the buffer is drawn; clearRenderState at the end undoes it once the buffer is unbound.
        type.setupRenderState();
        shader.safeGetUniform("MeshMat").set(pose.pose());
        shader.safeGetUniform("MeshNormalMat").set(pose.normal());
        // Packed light keeps block light in the low 16 bits and sky light in the high 16 bits,
        // e.g. 0x00F000F0 is sent as (240, 240).
        shader.safeGetUniform("MeshLight").set(packedLight & 0xFFFF, (packedLight >>> 16) & 0xFFFF);
        mesh.bind();
        // The pose is already carried by MeshMat, so only the current global model-view and
        // projection matrices are handed to the draw call.
        mesh.drawWithShader(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), shader);
        VertexBuffer.unbind();
        type.clearRenderState();
    }

    /**
     * シェーダー登録イベントで車メッシュのシェーダーを登録する。
     */
    @EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {

        private Registration() {
        }

        @SubscribeEvent
        public static void onRegisterShaders(RegisterShadersEvent event) {
            // リロードで立て直す。読めなければ車メッシュはシェーダー無しの従来描画に戻る。
            loadAttempted = false;
            // The callback stores the instance once the event accepts it. If construction throws,
            // shader stays null, and because loadAttempted was just cleared, the next enabled()
            // call retries through the client resource manager.
            try {
                event.registerShader(
                        new ShaderInstance(event.getResourceProvider(), SHADER, DefaultVertexFormat.NEW_ENTITY),
                        loaded -> shader = loaded);
            } catch (IOException e) {
                LOGGER.error("車のメッシュのシェーダーを読めなかった。以前の描き方で描く", e);
                shader = null;
            }
        }
    }

    /**
     * シェーダーがまだ無ければ一度だけ読み込みを試みる。
     */
    private static void ensureShader() {
        // At most one load is tried between registration events, so a broken shader is not
        // recompiled and logged on every frame.
        if (shader != null || loadAttempted) {
            return;
        }
        loadAttempted = true;
        try {
            // RuntimeException is caught as well, so a bad shader leaves shader null and callers
            // fall back to the older drawing path instead of the failure reaching the render loop.
            shader = new ShaderInstance(
                    Minecraft.getInstance().getResourceManager(), SHADER, DefaultVertexFormat.NEW_ENTITY);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("車のメッシュのシェーダーを読めなかった。以前の描き方で描く", e);
        }
    }
}
