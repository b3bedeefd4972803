// Stand-in for Minecraft 1.21.1 (Blaze3D).
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;

/** Keeps its values so a run can read them: int uniforms in an IntBuffer, the rest in a FloatBuffer. */
public class Uniform extends AbstractUniform {
    private final IntBuffer intValues;
    private final FloatBuffer floatValues;

    public Uniform(boolean isInt, int count) {
        this.intValues = isInt ? BufferUtils.createIntBuffer(count) : null;
        this.floatValues = isInt ? null : BufferUtils.createFloatBuffer(count);
    }

    public IntBuffer getIntBuffer() {
        return intValues;
    }

    public FloatBuffer getFloatBuffer() {
        return floatValues;
    }

    /** A value of the other type finds no buffer and throws, as the game's Uniform does. */
    private void put(float... values) {
        // Only stores the values; the game's Uniform also marks itself for upload to GL.
        floatValues.put(0, values);
    }

    private void put(int... values) {
        intValues.put(0, values);
    }

    @Override
    public void set(float x) {
        put(x);
    }

    @Override
    public void set(float x, float y) {
        put(x, y);
    }

    @Override
    public void set(float x, float y, float z) {
        put(x, y, z);
    }

    @Override
    public void set(int x) {
        put(x);
    }

    @Override
    public void set(int x, int y) {
        put(x, y);
    }

    @Override
    public void set(int x, int y, int z) {
        put(x, y, z);
    }

    @Override
    public void set(Matrix4f matrix) {
        put(matrix.get(new float[16]));
    }

    @Override
    public void set(Matrix3f matrix) {
        put(matrix.get(new float[9]));
    }
}
