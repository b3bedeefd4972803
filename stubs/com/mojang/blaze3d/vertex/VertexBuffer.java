// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL15;

/** Holds the uploaded mesh in a real GL buffer; its draws are recorded like the others. */
public class VertexBuffer implements AutoCloseable {
    private final int id = GL15.glGenBuffers();
    private MeshData mesh;

    public VertexBuffer(Usage usage) {
    }

    public void upload(MeshData mesh) {
        this.mesh = mesh;
        float[] data = new float[mesh.vertices().size() * 12];
        for (int i = 0; i < mesh.vertices().size(); i++) {
            System.arraycopy(mesh.vertices().get(i), 0, data, i * 12, 12);
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
    }

    public void bind() {
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
    }

    public static void unbind() {
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Records the draw instead of issuing it; the game applies the shader, draws, then clears it.
     */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        shader.safeGetUniform("ModelViewMat").set(modelView);
        shader.safeGetUniform("ProjMat").set(projection);
        BufferUploader.DRAWS.add(new BufferUploader.Draw(shader, mesh));
    }

    @Override
    public void close() {
        GL15.glDeleteBuffers(id);
    }

    public enum Usage {
        STATIC
    }
}
