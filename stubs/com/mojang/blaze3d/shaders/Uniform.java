// Stand-in for Minecraft 1.21.1.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;

/** Keeps its values so a run can read them; int uniforms in an IntBuffer, the rest in a FloatBuffer. */
public class Uniform extends AbstractUniform {
    private final String name;
    private final IntBuffer intValues;
    private final FloatBuffer floatValues;

    public Uniform(String name, boolean isInt, int count) {
        this.name = name;
        this.intValues = isInt ? BufferUtils.createIntBuffer(count) : null;
        this.floatValues = isInt ? null : BufferUtils.createFloatBuffer(count);
    }

    public String getName() {
        return name;
    }

    public IntBuffer getIntBuffer() {
        return intValues;
    }

    public FloatBuffer getFloatBuffer() {
        return floatValues;
    }

    private void floats(float... values) {
        if (floatValues == null) {
            ints(toInts(values));
            return;
        }
        floatValues.position(0);
        floatValues.put(values, 0, Math.min(values.length, floatValues.capacity()));
        floatValues.position(0);
    }

    private void ints(int... values) {
        if (intValues == null) {
            float[] f = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                f[i] = values[i];
            }
            floats(f);
            return;
        }
        intValues.position(0);
        intValues.put(values, 0, Math.min(values.length, intValues.capacity()));
        intValues.position(0);
    }

    private static int[] toInts(float[] values) {
        int[] out = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (int) values[i];
        }
        return out;
    }

    @Override
    public void set(float x) {
        floats(x);
    }

    @Override
    public void set(float x, float y) {
        floats(x, y);
    }

    @Override
    public void set(float x, float y, float z) {
        floats(x, y, z);
    }

    @Override
    public void set(int x) {
        ints(x);
    }

    @Override
    public void set(int x, int y) {
        ints(x, y);
    }

    @Override
    public void set(int x, int y, int z) {
        ints(x, y, z);
    }

    @Override
    public void set(Matrix4f matrix) {
        floats(matrix.get(new float[16]));
    }

    @Override
    public void set(Matrix3f matrix) {
        floats(matrix.get(new float[9]));
    }
}
