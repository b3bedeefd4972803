// Stand-in for Iris (not served).
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.PipelineManager;

public final class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    private Iris() {
    }

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }

    /** Switching the pack on builds a pipeline with its targets; off drops it. */
    public static void setShadersEnabled(boolean enabled) {
        PIPELINE_MANAGER.set(enabled ? new IrisRenderingPipeline() : null);
    }
}
