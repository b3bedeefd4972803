// Stand-in for Iris (not served).
package net.irisshaders.iris.api.v0;

@FunctionalInterface
public interface IrisApiConfig {
    void setShadersEnabledAndApply(boolean enabled);
}
