/*
 * Defines the mod's render types by extending RenderType, which reaches its protected create
 * method and state shards. One is a fixed translucent position-colour quad type, which CarRenderer
 * uses for headlight glows. The other is a car-mesh type made once per texture, whose shader comes
 * from CarMeshes. The constructor exists only to satisfy the superclass.
 */
package com.bravelix.kurumamod.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * このMODの描画の種類。RenderType を継ぐのは、保護された描画状態に手を届かせるためだけ。
 */
final class KurumaRenderTypes extends RenderType {

    /** 位置と色だけの半透明の四角形。裏からも見える。 */
    static final RenderType TRANSLUCENT_OVERLAY = create("kurumamod_translucent_overlay",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    /**
     * Keyed by texture; repeated carMesh calls with the same texture return the same object.
     */
    private static final Map<ResourceLocation, RenderType> CAR_MESHES = new HashMap<>();

    private KurumaRenderTypes() {
        // Never constructed.
        super("kurumamod", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 0, false, false, null, null);
    }

    /** 車のメッシュ用。シェーダーは {@link CarMeshes#shader()}、テクスチャごとに一つ。 */
    static RenderType carMesh(ResourceLocation texture) {
        // The shader shard takes a supplier, so CarMeshes.shader() is read each time the type is
        // set up for drawing rather than once here; createCompositeState(true) marks it as able to
        // draw outlines.
        return CAR_MESHES.computeIfAbsent(texture, t -> create("kurumamod_car_mesh",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.builder()
                        .setShaderState(new ShaderStateShard(CarMeshes::shader))
                        .setTextureState(new TextureStateShard(t, false, false))
                        .createCompositeState(true)));
    }
}
