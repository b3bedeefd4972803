// Stand-in for Iris (not served).
package net.irisshaders.iris.targets;

/** colortex0 only: the one target the project reads. */
public final class RenderTargets {
    private final RenderTarget colortex0;

    public RenderTargets(int width, int height) {
        colortex0 = new RenderTarget(width, height);
    }

    public RenderTarget get(int index) {
        return index == 0 ? colortex0 : null;
    }

    public void destroy() {
        colortex0.destroy();
    }
}
