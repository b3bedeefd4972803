// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** Only the attribute names are kept: shaders bind them by name. */
public record VertexFormat(List<String> attributes) {
    public enum Mode {
        QUADS,
        TRIANGLES
    }
}
