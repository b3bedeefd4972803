/*
 * Reflectively binds Sodium's bulk vertex writer once, at class load, and keeps the method handles
 * in static finals. It falls back to nulls if any class, field, size or method lookup fails.
 * write() reads quads out of a flat float array and packs each vertex into 36 bytes on the
 * thread's MemoryStack. It pushes them in batches of up to 1024 vertices. It returns false
 * whenever the bulk path can't be used.
 */
package com.bravelix.kurumamod.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

/**
 * 頂点を「塊」で渡す経路（Sodium 系・{@code VertexBufferWriter}）。1 頂点 36 バイトの塊にまとめ、
 * {@code push(...)} でまとめて渡す。
 *
 * <p>Sodium のクラスはリフレクションで探すので、Sodium 無しでも読み込める。見つからないか、
 * メソッドハンドルの取得に失敗したら（{@link Throwable} で捕まえる）この経路は使わず、
 * {@link #write} は false を返す。</p>
 */
final class BulkVertexWriter {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** 1 頂点のバイト数（{@code EntityVertex.STRIDE}）。読み込みで実物と突き合わせる。 */
    private static final int STRIDE = 36;

    /** 1 回の push で渡す最大の頂点数。 */
    private static final int BATCH = 1024;

    /** Sodium の取得に失敗したら null。 */
    private static final MethodHandle TRY_OF;
    private static final MethodHandle PUSH;
    /** {@code EntityVertex.FORMAT}（型は Sodium のクラス。参照だけで保持）。 */
    private static final Object FORMAT;

    static {
        // Locals let each static final be assigned exactly once, after the try finishes.
        MethodHandle tryOf = null;
        MethodHandle push = null;
        Object format = null;
        try {
            Class<?> vbw = Class.forName("net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter");
            // EntityVertex is tried first, then ModelVertex.
            Class<?> ev = findClass(
                    "net.caffeinemc.mods.sodium.api.vertex.format.common.EntityVertex",
                    "net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex");
            // 1 頂点の大きさが 36 バイトでなければこの経路を使わない。
            int stride = ev.getField("STRIDE").getInt(null);
            // The packing offsets in write() run from 0 to 35, so any other size would corrupt
            // every vertex.
            if (stride != STRIDE) throw new IllegalStateException("頂点の大きさが想定と違う: " + stride);
            format = ev.getField("FORMAT").get(null);
            Class<?> formatType = ev.getField("FORMAT").getType();
            MethodHandles.Lookup lk = MethodHandles.publicLookup();
            // asType erases Sodium's types to Object so that invokeExact can be called here
            // without compile-time Sodium classes. Call sites must match these erased signatures
            // exactly.
            tryOf = lk.findStatic(vbw, "tryOf", MethodType.methodType(vbw, VertexConsumer.class))
                    .asType(MethodType.methodType(Object.class, VertexConsumer.class));
            push = lk.findVirtual(vbw, "push", MethodType.methodType(void.class, MemoryStack.class, long.class, int.class, formatType))
                    .asType(MethodType.methodType(void.class, Object.class, MemoryStack.class, long.class, int.class, Object.class));
            LOGGER.info("頂点を塊で渡す（Sodium 系の VertexBufferWriter を使う）");
        } catch (ClassNotFoundException ignored) {
            // Sodium 無し：この経路は使わない。
        } catch (Throwable t) {
            // 取得に失敗したらこの経路は使わない。
            LOGGER.warn("Sodium 系の VertexBufferWriter を使えない。1 頂点ずつ渡す", t);
            // tryOf may already be set when a later lookup throws. Both are reset so the null
            // check in write() disables the whole path.
            tryOf = null;
            push = null;
        }
        TRY_OF = tryOf;
        PUSH = push;
        FORMAT = format;
    }

    private BulkVertexWriter() {
    }

    /** 候補名を順に探し、最初に見つかったクラスを返す。 */
    private static Class<?> findClass(String... names) throws ClassNotFoundException {
        for (String n : names) {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(String.join(" / ", names));
    }

    /**
     * クアッド集合を塊で書く。面ごとの頂点索引 {@code faces}（各面 4 頂点）から頂点を組み立てて渡す。
     * 座標は行列で変換し、法線は法線行列で変換して符号つき 8bit に量子化する。
     *
     * @return 渡しきれたら true。途中で失敗しても一部を渡していれば true。
     *         Sodium が使えない・面が無い・最初の塊で失敗したら false
     */
    static boolean write(
            VertexConsumer consumer, float[] vertices, int[] faces, int faceFloats, int vertexFloats,
            int alphaIndex, Matrix4f matrix, Matrix3f normalMatrix, float normalSign,
            int light, int overlay, float r, float g, float b, float a) {
        // A null TRY_OF also covers the case where FORMAT was read but a handle lookup failed.
        if (TRY_OF == null || faces.length == 0) return false;
        Object impl;
        try {
            impl = TRY_OF.invokeExact(consumer);
        } catch (Throwable t) {
            return false;
        }
        // A null result means this consumer can't take bulk data.
        if (impl == null) return false;
        // This is the vertex count. For example, 300 faces give 1200 vertices, which go out as
        // pushes of 1024 and 176.
        int total = faces.length * 4;
        int face = 0;
        int v = 0;
        int written = 0;
        // face and v carry across batches, so a quad may be split between two pushes.
        while (written < total) {
            int n = Math.min(BATCH, total - written);
            // The stack frame, and with it the 36 to 36864 bytes of this batch, is released when
            // each iteration ends.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                long data = stack.nmalloc(n * STRIDE);
                long p = data;
                for (int i = 0; i < n; i++) {
                    // faces holds face indices. For example, face 2 with faceFloats 44, vertex 1
                    // and vertexFloats 11 gives base 99. Within a vertex, offsets 0 to 2 are
                    // position, 3 to 5 normal, 6 and 7 UV, and 8 to 10 RGB.
                    int base = faces[face] * faceFloats + v * vertexFloats;
                    // normalSign negates only the X of the position and the normal, which mirrors
                    // the model across X.
                    float px = normalSign * vertices[base], py = vertices[base + 1], pz = vertices[base + 2];
                    float nx = normalSign * vertices[base + 3], ny = vertices[base + 4], nz = vertices[base + 5];
                    // 座標：行列積。
                    MemoryUtil.memPutFloat(p, matrix.m00() * px + matrix.m10() * py + matrix.m20() * pz + matrix.m30());
                    MemoryUtil.memPutFloat(p + 4, matrix.m01() * px + matrix.m11() * py + matrix.m21() * pz + matrix.m31());
                    MemoryUtil.memPutFloat(p + 8, matrix.m02() * px + matrix.m12() * py + matrix.m22() * pz + matrix.m32());
                    // The color sits at byte 12 and is the per-vertex color times the tint.
                    MemoryUtil.memPutInt(p + 12, abgr(r * vertices[base + 8], g * vertices[base + 9],
                            b * vertices[base + 10], a * vertices[base + alphaIndex]));
                    // UV goes at bytes 16 and 20, then overlay and light as ints.
                    MemoryUtil.memPutFloat(p + 16, vertices[base + 6]);
                    MemoryUtil.memPutFloat(p + 20, vertices[base + 7]);
                    MemoryUtil.memPutInt(p + 24, overlay);
                    MemoryUtil.memPutInt(p + 28, light);
                    // The transformed normal is not renormalized. Components outside -1 to 1 are
                    // clamped in signedByte.
                    MemoryUtil.memPutInt(p + 32, normal(normalMatrix.m00() * nx + normalMatrix.m10() * ny + normalMatrix.m20() * nz,
                            normalMatrix.m01() * nx + normalMatrix.m11() * ny + normalMatrix.m21() * nz,
                            normalMatrix.m02() * nx + normalMatrix.m12() * ny + normalMatrix.m22() * nz));
                    p += STRIDE;
                    if (++v == 4) {
                        v = 0;
                        face++;
                    }
                }
                // Arguments must match the erased signature exactly: Object, MemoryStack, long,
                // int, Object.
                PUSH.invokeExact(impl, stack, data, n, FORMAT);
            } catch (Throwable t) {
                LOGGER.error("頂点を塊で渡せなかった", t);
                // written counts only batches already pushed, never the one that failed.
                return written > 0; // 一部でも渡していれば true
            }
            written += n;
        }
        return true;
    }

    /** 0〜1 の色成分を ABGR の 1 ワードへ。 */
    private static int abgr(float r, float g, float b, float a) {
        // For example, r 1, g 0.5, b 0 and a 1 give bytes 255, 127, 0 and 255, which makes
        // 0xFF007FFF.
        return (byteOf(a) << 24) | (byteOf(b) << 16) | (byteOf(g) << 8) | byteOf(r);
    }

    private static int byteOf(float v) {
        // The value is clamped, then truncated, so 0.5 maps to 127, not 128.
        return (int) (Math.max(0.0f, Math.min(1.0f, v)) * 255.0f) & 0xFF;
    }

    /** 法線を符号つき 8bit ×3 に量子化して 1 ワードへ。 */
    private static int normal(float x, float y, float z) {
        // The top byte stays zero.
        return signedByte(x) | (signedByte(y) << 8) | (signedByte(z) << 16);
    }

    private static int signedByte(float v) {
        // Two's complement in one byte: -1 becomes -127, which is 0x81, and 1 becomes 0x7F.
        return (int) (Math.max(-1.0f, Math.min(1.0f, v)) * 127.0f) & 0xFF;
    }
}
