// Stand-in for Sodium (not served).
package net.caffeinemc.mods.sodium.api.vertex.format;

public record VertexFormatDescription(int stride) {
}
