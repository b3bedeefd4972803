/*
 * Checks that BulkVertexWriter pushes every corner of a face list into a VertexConsumer with its
 * position and normal transformed, its colour turned into bytes and its light passed through
 * unchanged. The check runs both unmirrored and with x negated. A dynamic proxy stands in for the
 * consumer and groups the calls it receives by vertex.
 */
package com.bravelix.kurumamod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Proxy;
import java.util.*;

import net.minecraft.resources.ResourceLocation;

import org.joml.*;
import org.junit.jupiter.api.Test;

class BulkVertexWriterTest {
    /**
     * Compares by distance within 0.02 rather than exactly.
     */
    private static void assertNear(Vector3f expected, Object[] a) {
        assertEquals(0, expected.distance((float) a[0], (float) a[1], (float) a[2]), 0.02);
    }

    @Test
    void pushesEveryVertexTransformed() {
        float[] v = ObjModel.load(ResourceLocation.fromNamespaceAndPath("kurumamod", "models/car/coupe.obj")).vertices;
        int[] faces = new int[300];
        // 300 faces cycling through face indices 0..11 give 1200 vertices.
        Arrays.setAll(faces, i -> i % 12);
        Matrix4f pose = new Matrix4f().translate(1, 2, 3).rotateXYZ(.3F, .5F, .7F);
        Matrix3f normal = new Matrix3f().rotateXYZ(.3F, .5F, .7F);
        List<Map<String, Object[]>> out = new ArrayList<>();
        // each vertex: its calls by method name
        VertexConsumer recorder = (VertexConsumer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VertexConsumer.class}, (p, m, args) -> {
                    // Each addVertex opens a new record, and the setters after it go into the
                    // latest record keyed by method name. Returning the proxy keeps chained calls
                    // working.
                    if (m.getName().equals("addVertex")) out.add(new HashMap<>());
                    out.get(out.size() - 1).put(m.getName(), args);
                    return p;
                });
        for (float sign : new float[]{1, -1}) {
            out.clear();
            // The colour floats 0.2, 0.4, 0.6, 1 must arrive as bytes: 0.2 × 255 = 51, giving 51,
            // 102, 153, 255.
            assertTrue(BulkVertexWriter.write(recorder, v, faces, 48, 12, 11, pose, normal, sign, 0xF000A0, 0, 0.2F, 0.4F, 0.6F, 1));
            assertEquals(1200, out.size()); // over one batch
            for (int i = 0; i < 1200; i++) {
                // Corner i belongs to face faces[i / 4] at corner i % 4, with 48 floats per face
                // and 12 per corner. For example, i = 5 gives face 1, corner 1, so b = 48 + 12 =
                // 60. The position is at b..b+2 and the normal at b+3..b+5.
                int b = faces[i / 4] * 48 + i % 4 * 12;
                var got = out.get(i);
                assertNear(pose.transformPosition(sign * v[b], v[b + 1], v[b + 2], new Vector3f()), got.get("addVertex"));
                assertNear(normal.transform(sign * v[b + 3], v[b + 4], v[b + 5], new Vector3f()), got.get("setNormal"));
                assertArrayEquals(new Object[]{51, 102, 153, 255}, got.get("setColor"));
                assertEquals(0xF000A0, got.get("setLight")[0]);
            }
        }
    }
}
