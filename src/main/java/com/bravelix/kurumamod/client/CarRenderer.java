/*
 * Draws a car entity each frame in one of three ways. It uses GPU meshes when CarMeshes.enabled();
 * otherwise BulkVertexWriter writes whole face arrays, and ObjModel.write goes vertex by vertex
 * when the bulk writer returns false. Model and texture come from CarModel by car id, and the
 * left-half model is drawn twice, once mirrored in X. After the pose is popped, each lit bulb gets
 * a small quad from CarLights' camera-relative lamp matrices. Each quad goes to DeferredGlows'
 * recorder or to the translucent overlay buffer, unless DeferredGlows.skip() is true.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.ClientConfig;
import com.bravelix.kurumamod.KurumaMod;
import com.bravelix.kurumamod.entity.CarEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * 車を描く。GPU のメッシュが使えればそれで、使えなければ頂点を塊で、それもできなければ 1 頂点ずつ渡す。
 * 点いているヘッドライトには電球ごとに小さな光を描く。
 *
 * <p>モデルは車の左半分で、右半分は X を反転して描く。</p>
 */
public final class CarRenderer extends EntityRenderer<CarEntity> {
    /** 電球の光の四角の半分の大きさ（ブロック） */
    private static final float GLOW = 0.12F;

    /**
     * Reused for every car this renderer draws; CarLights fills them from index 0, writes at most
     * two, and creates any slot still null.
     */
    private final Matrix4f[] lamps = new Matrix4f[2];

    CarRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(CarEntity car) {
        // CarModel caches by car id, so the JSON is read once per car type.
        return CarModel.get(car.getCarId()).texture();
    }

    @Override
    public void render(CarEntity car, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        ObjModel model = CarModel.get(car.getCarId()).model();
        ResourceLocation texture = getTextureLocation(car);
        poseStack.pushPose();
        // The model faces +Z as the car does at yaw 0; the yaw turns the other way round Y.
        poseStack.mulPose(new Quaternionf().rotationY(-car.getRenderYaw(partialTick) * Mth.DEG_TO_RAD));
        PoseStack.Pose pose = poseStack.last();
        // When gpu is true no buffer is fetched, so consumer stays null and only CarMeshes.draw
        // runs.
        boolean gpu = CarMeshes.enabled();
        // The bulk writer mirrors without turning the corners round, so this type draws both sides.
        VertexConsumer consumer = gpu ? null : bufferSource.getBuffer(RenderType.entityCutoutNoCull(texture));
        // false draws the left half as modelled; true draws the right half with X scaled by −1.
        for (boolean mirror : new boolean[]{false, true}) {
            if (gpu) {
                CarMeshes.draw(model, false, mirror, texture, pose, packedLight);
            } else if (!BulkVertexWriter.write(consumer, model.vertices, model.faces, ObjModel.FACE_FLOATS,
                    ObjModel.VERTEX_FLOATS, ObjModel.ALPHA_INDEX, pose.pose(), pose.normal(), mirror ? -1.0F : 1.0F,
                    packedLight, OverlayTexture.NO_OVERLAY, 1.0F, 1.0F, 1.0F, 1.0F)) {
                // ObjModel.write reverses the corner order on the mirrored pass; the bulk writer
                // does not.
                model.write(consumer, model.faces, mirror, pose, OverlayTexture.NO_OVERLAY, packedLight);
            }
        }
        // Popped before the glow, because the lamp matrices already carry the car's yaw and its
        // position relative to the camera.
        poseStack.popPose();
        // No glow in a shader pack's shadow pass.
        if (!DeferredGlows.skip()) {
            glow(car, partialTick, DeferredGlows.active() ? DeferredGlows.recorder()
                    : bufferSource.getBuffer(KurumaRenderTypes.TRANSLUCENT_OVERLAY));
        }
    }

    /** 点いている電球ごとに、電球の X/Y の面に小さな四角を置く。 */
    private void glow(CarEntity car, float partialTick, VertexConsumer consumer) {
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        float[] color = ClientConfig.headlightColor.rgb();
        // 0 while the headlights are off; otherwise one lamp per front wheel, limited by the two
        // slots in lamps.
        int count = CarLights.collectLamps(car, partialTick, camera, lamps, 0);
        for (int i = 0; i < count; i++) {
            // The lamp matrix takes camera-relative positions to the bulb; its inverse brings the quad back.
            Matrix4f bulb = new Matrix4f(lamps[i]).invert();
            for (int corner = 0; corner < 4; corner++) {
                // corner < 2 gives x −, −, +, + and corner % 3 == 0 gives y −, +, +, −, so the
                // corners run (−,−), (−,+), (+,+), (+,−): a 0.24-block square in the bulb's X/Y
                // plane.
                consumer.addVertex(bulb, corner < 2 ? -GLOW : GLOW, corner % 3 == 0 ? -GLOW : GLOW, 0.0F)
                        .setColor(color[0], color[1], color[2], 1.0F);
            }
        }
    }

    /**
     * 車の描き方を登録する。
     */
    @EventBusSubscriber(modid = "kurumamod", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Binds the constructor to the car entity type; CAR.get() is resolved here, after
            // registration.
            event.registerEntityRenderer(KurumaMod.CAR.get(), CarRenderer::new);
        }
    }
}
