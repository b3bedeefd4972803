// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

/** Draws are recorded with the shader that was set, not rasterised; {@link #DRAWS} is the record. */
public final class BufferUploader {
    public static final List<Draw> DRAWS = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            shader.safeGetUniform("ModelViewMat").set(RenderSystem.getModelViewMatrix());
            shader.safeGetUniform("ProjMat").set(RenderSystem.getProjectionMatrix());
        }
        DRAWS.add(new Draw(shader, mesh));
    }

    public record Draw(ShaderInstance shader, MeshData mesh) {
    }
}
