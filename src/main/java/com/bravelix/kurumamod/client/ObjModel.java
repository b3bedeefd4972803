/*
 * Loads a Wavefront OBJ resource of four-corner faces into one flat float array, 12 floats per
 * corner and 48 per face. It keeps two face index lists: every face, and the faces outside the
 * "tire" group. write emits chosen faces one vertex at a time through a pose, optionally mirrored
 * in X with the corner order reversed. gpuMesh feeds write into a NEW_ENTITY buffer once per
 * combination of tire exclusion and mirroring, then caches the uploaded VertexBuffer.
 * BulkVertexWriter reads the same flat layout.
 */
package com.bravelix.kurumamod.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Wavefront OBJ のモデル（四角形の面だけ）。グループ "tire" の面はタイヤとして分けておく。
 *
 * <p>頂点は {@link BulkVertexWriter#write} が読む並びで持つ。面ごとに {@link #FACE_FLOATS} 個、
 * その中に 4 頂点が {@link #VERTEX_FLOATS} 個おきに並び、各頂点は x,y,z・法線・UV・rgb・アルファ
 * （{@link #ALPHA_INDEX}）。</p>
 */
final class ObjModel {
    /**
     * Per corner: position at 0–2, normal at 3–5, UV at 6–7, colour at 8–10 and alpha at 11.
     */
    static final int VERTEX_FLOATS = 12;
    static final int FACE_FLOATS = 4 * VERTEX_FLOATS;
    static final int ALPHA_INDEX = 11;

    private static final String TIRE = "tire";

    /** 全部の面の頂点。 */
    final float[] vertices;
    /** 全部の面の番号。 */
    final int[] faces;
    /** タイヤを除いた面の番号。 */
    final int[] bodyFaces;

    /** GPU のメッシュ。[タイヤ抜き + 2 × 左右反転] の組み合わせごとに一度だけ作る。 */
    private final VertexBuffer[] meshes = new VertexBuffer[4];

    private ObjModel(float[] vertices, int[] faces, int[] bodyFaces) {
        this.vertices = vertices;
        this.faces = faces;
        this.bodyFaces = bodyFaces;
    }

    /** クラスパスの {@code /assets/<namespace>/<path>} を読む。 */
    static ObjModel load(ResourceLocation location) {
        // For example, a location kurumamod:models/car.obj becomes
        // /assets/kurumamod/models/car.obj.
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        // getResourceAsStream returns null for a missing path, and InputStreamReader then throws a
        // NullPointerException rather than an IOException.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(ObjModel.class.getResourceAsStream(path), StandardCharsets.UTF_8))) {
            return parse(reader);
        } catch (IOException e) {
            // Read errors are rethrown unchecked, so CarModel's cache lambda can call load without
            // a throws clause.
            throw new UncheckedIOException(e);
        }
    }

    private static ObjModel parse(BufferedReader reader) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        List<float[]> faceData = new ArrayList<>();
        List<Integer> body = new ArrayList<>();
        boolean tire = false;
        String line;
        while ((line = reader.readLine()) != null) {
            // Splits on runs of whitespace after trimming; a blank line gives [""] and falls to
            // default.
            String[] parts = line.trim().split("\\s+");
            switch (parts[0]) {
                // Positions and normals each read three floats into their own list in file order,
                // so OBJ index k maps to list position k − 1.
                case "v", "vn" -> (parts[0].equals("v") ? positions : normals).add(floats(parts, 3));
                case "vt" -> uvs.add(floats(parts, 2));
                // Each g line sets the flag for the faces after it; a g with no name or with any
                // other name marks the following faces as body.
                case "g" -> tire = parts.length > 1 && parts[1].equals(TIRE);
                // Reads exactly four v/vt/vn references, parsing the uv and normal indices
                // unconditionally, so each face must be a quad with all three indices present.
                case "f" -> {
                    float[] face = new float[FACE_FLOATS];
                    for (int i = 0; i < 4; i++) {
                        // OBJ indices count from 1.
                        String[] ref = parts[i + 1].split("/");
                        // The referenced data must appear earlier in the file, since each index
                        // reads the list as built so far.
                        float[] uv = uvs.get(Integer.parseInt(ref[1]) - 1);
                        int o = i * VERTEX_FLOATS;
                        System.arraycopy(positions.get(Integer.parseInt(ref[0]) - 1), 0, face, o, 3);
                        System.arraycopy(normals.get(Integer.parseInt(ref[2]) - 1), 0, face, o + 3, 3);
                        face[o + 6] = uv[0];
                        // OBJ's v runs up from the bottom of the texture, Minecraft's down from the top.
                        face[o + 7] = 1.0F - uv[1];
                        // OBJ has no vertex colour: white and opaque.
                        Arrays.fill(face, o + 8, o + VERTEX_FLOATS, 1.0F);
                    }
                    // The index is recorded before the face is added, so it equals that face's
                    // final position.
                    if (!tire) {
                        body.add(faceData.size());
                    }
                    faceData.add(face);
                }
                default -> {
                    // Comments, objects, materials and smoothing groups do not change the mesh.
                }
            }
        }
        // Faces are packed in file order; face i starts at i × 48.
        float[] vertices = new float[faceData.size() * FACE_FLOATS];
        for (int i = 0; i < faceData.size(); i++) {
            System.arraycopy(faceData.get(i), 0, vertices, i * FACE_FLOATS, FACE_FLOATS);
        }
        int[] all = new int[faceData.size()];
        // faces holds 0..n−1, every face in order.
        Arrays.setAll(all, i -> i);
        return new ObjModel(vertices, all, body.stream().mapToInt(Integer::intValue).toArray());
    }

    private static float[] floats(String[] parts, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = Float.parseFloat(parts[i + 1]);
        }
        return values;
    }

    /**
     * 面を 1 頂点ずつ書く。座標と法線は pose で移す。mirrorX なら X を反転する。
     */
    void write(VertexConsumer consumer, int[] list, boolean mirrorX, PoseStack.Pose pose, int overlay, int light) {
        // sign flips X on both positions and normals.
        float sign = mirrorX ? -1.0F : 1.0F;
        for (int face : list) {
            for (int i = 0; i < 4; i++) {
                // A mirror turns the winding over, so the corners go the other way round to keep faces outward.
                int base = face * FACE_FLOATS + (mirrorX ? 3 - i : i) * VERTEX_FLOATS;
                // Each corner's normal is transformed by the pose's normal matrix into a fresh
                // vector.
                Vector3f normal = pose.normal().transform(sign * vertices[base + 3], vertices[base + 4], vertices[base + 5],
                        new Vector3f());
                consumer.addVertex(pose.pose(), sign * vertices[base], vertices[base + 1], vertices[base + 2])
                        .setColor(vertices[base + 8], vertices[base + 9], vertices[base + 10], vertices[base + ALPHA_INDEX])
                        .setUv(vertices[base + 6], vertices[base + 7])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(normal.x, normal.y, normal.z);
            }
        }
    }

    /**
     * 面を NEW_ENTITY の頂点バッファにしたもの。組み合わせごとに初回に作って使い回す。
     * withoutTire ならタイヤの面を除き、mirrorX なら X を反転する。描く面が無ければ null。
     */
    @Nullable
    VertexBuffer gpuMesh(boolean withoutTire, boolean mirrorX) {
        // An empty list returns null before any GPU work, for example a model made only of tire
        // faces when withoutTire is true.
        int[] list = withoutTire ? bodyFaces : faces;
        if (list.length == 0) {
            return null;
        }
        // Slot 0 holds the full model, 1 the body only, 2 the full model mirrored and 3 the body
        // mirrored.
        int slot = (withoutTire ? 1 : 0) + (mirrorX ? 2 : 0);
        if (meshes[slot] == null) {
            // buildOrThrow below throws when nothing was written, which the empty-list check above
            // rules out.
            BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
            // The shader takes its light from MeshLight, but NEW_ENTITY needs every element.
            write(builder, list, mirrorX, new PoseStack().last(), 0, 0);
            // Static usage: uploaded once, then reused on every later call for this slot.
            VertexBuffer mesh = new VertexBuffer(VertexBuffer.Usage.STATIC);
            // The upload sets up the vertex array of the bound buffer.
            mesh.bind();
            mesh.upload(builder.buildOrThrow());
            VertexBuffer.unbind();
            meshes[slot] = mesh;
        }
        return meshes[slot];
    }
}
