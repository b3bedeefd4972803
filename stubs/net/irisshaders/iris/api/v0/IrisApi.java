// Stand-in for Iris (not served).
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return Iris.getPipelineManager().getPipelineNullable() != null;
    }

    /** The stand-in renders no shadow pass. */
    public boolean isRenderingShadowPass() {
        return false;
    }

    public IrisApiConfig getConfig() {
        return Iris::setShadersEnabled;
    }
}
