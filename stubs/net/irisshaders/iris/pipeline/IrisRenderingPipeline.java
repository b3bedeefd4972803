// Stand-in for Iris (not served).
package net.irisshaders.iris.pipeline;

import java.util.Set;

import net.irisshaders.iris.targets.RenderTargets;
import net.minecraft.client.Minecraft;

public final class IrisRenderingPipeline {
    private final RenderTargets renderTargets;

    public IrisRenderingPipeline() {
        renderTargets = new RenderTargets(Minecraft.getInstance().getMainRenderTarget().width,
                Minecraft.getInstance().getMainRenderTarget().height);
    }

    /** After the translucent pass the pack has written colortex0's alt texture, which is now current. */
    public Set<Integer> getFlippedAfterTranslucent() {
        return Set.of(0);
    }

    void destroy() {
        renderTargets.destroy();
    }
}
