// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Built vertices: each is {x, y, z, r, g, b, a, u, v, nx, ny, nz} (colour 0..1) whatever the format,
 * since draws are recorded, not rasterised.
 */
public record MeshData(VertexFormat format, VertexFormat.Mode mode, List<float[]> vertices) {
}
