// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    DISTANCE_TO_ORIGIN,
    ORTHOGRAPHIC_Z
}
