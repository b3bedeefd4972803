// Stand-in for Sodium (not served).
package net.caffeinemc.mods.sodium.api.vertex.buffer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.caffeinemc.mods.sodium.api.vertex.format.VertexFormatDescription;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/** Reads pushed entity vertices back out of memory and hands each to the consumer. */
public interface VertexBufferWriter {
    void push(MemoryStack stack, long ptr, int count, VertexFormatDescription format);

    /**
     * Always returns a writer around the consumer; Sodium's returns null unless the consumer
     * itself is a writer.
     */
    static VertexBufferWriter tryOf(VertexConsumer consumer) {
        return (stack, ptr, count, format) -> {
            for (long p = ptr; p < ptr + (long) count * format.stride(); p += format.stride()) {
                int color = MemoryUtil.memGetInt(p + 12);
                int normal = MemoryUtil.memGetInt(p + 32);
                consumer.addVertex(MemoryUtil.memGetFloat(p), MemoryUtil.memGetFloat(p + 4), MemoryUtil.memGetFloat(p + 8))
                        .setColor(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF, color >>> 24)
                        .setUv(MemoryUtil.memGetFloat(p + 16), MemoryUtil.memGetFloat(p + 20))
                        .setOverlay(MemoryUtil.memGetInt(p + 24))
                        .setLight(MemoryUtil.memGetInt(p + 28))
                        .setNormal((byte) normal / 127.0F, (byte) (normal >> 8) / 127.0F, (byte) (normal >> 16) / 127.0F);
            }
        };
    }
}
