// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** The no-op uniform that safeGetUniform hands out for a name the shader lacks. */
public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z) {
    }

    public void set(int x) {
    }

    public void set(int x, int y) {
    }

    public void set(int x, int y, int z) {
    }

    public void set(Matrix4f matrix) {
    }

    public void set(Matrix3f matrix) {
    }
}
