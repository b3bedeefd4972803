// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

import org.jetbrains.annotations.Nullable;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Vanilla's core shaders are not rebuilt: draws through this one are recorded without a program. */
    @Nullable
    public static ShaderInstance getPositionColorShader() {
        return null;
    }
}
