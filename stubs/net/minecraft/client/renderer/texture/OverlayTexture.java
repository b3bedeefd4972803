// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt tint, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
