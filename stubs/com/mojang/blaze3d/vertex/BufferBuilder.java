// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        current = new float[]{x, y, z, 1, 1, 1, 1, 0, 0, 0, 1, 0};
        vertices.add(current);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current[3] = red / 255.0F;
        current[4] = green / 255.0F;
        current[5] = blue / 255.0F;
        current[6] = alpha / 255.0F;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    /**
     * setUv1 and setUv2 drop their values in this stub, while the game's builder writes the
     * overlay and lightmap coordinates into the vertex.
     */
    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current[9] = x;
        current[10] = y;
        current[11] = z;
        return this;
    }

    @Nullable
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(format, mode, List.copyOf(vertices));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
