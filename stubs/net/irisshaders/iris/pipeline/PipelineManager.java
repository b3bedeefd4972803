// Stand-in for Iris (not served).
package net.irisshaders.iris.pipeline;

import org.jetbrains.annotations.Nullable;

public final class PipelineManager {
    @Nullable
    private IrisRenderingPipeline pipeline;

    @Nullable
    public IrisRenderingPipeline getPipelineNullable() {
        return pipeline;
    }

    public void set(@Nullable IrisRenderingPipeline pipeline) {
        if (this.pipeline != null) {
            this.pipeline.destroy();
        }
        this.pipeline = pipeline;
    }
}
