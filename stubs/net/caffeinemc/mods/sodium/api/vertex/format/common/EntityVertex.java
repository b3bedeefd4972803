// Stand-in for Sodium (not served).
package net.caffeinemc.mods.sodium.api.vertex.format.common;

import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;

/** Position 3 floats, ABGR colour, uv 2 floats, overlay, light, packed normal: 36 bytes. */
public final class EntityVertex {
    public static final int STRIDE = 36;
    public static final VertexFormatDescription FORMAT = new VertexFormatDescription(STRIDE);

    private EntityVertex() {
    }
}
