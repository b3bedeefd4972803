// Stand-in for Minecraft 1.21.1.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL20;

/**
 * Reads shaders/core/<name>.json and its GLSL, compiles and links them for real, and keeps the
 * declared uniforms and the samplers set on it.
 */
public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final String name;
    private final int programId;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        JsonObject json = read(provider, location.withPath("shaders/core/" + location.getPath() + ".json")).getAsJsonObject();
        int vertex = compile(provider, json.get("vertex").getAsString(), ".vsh", GL20.GL_VERTEX_SHADER);
        int fragment = compile(provider, json.get("fragment").getAsString(), ".fsh", GL20.GL_FRAGMENT_SHADER);
        programId = GL20.glCreateProgram();
        GL20.glAttachShader(programId, vertex);
        GL20.glAttachShader(programId, fragment);
        for (int i = 0; i < format.attributes().size(); i++) {
            GL20.glBindAttribLocation(programId, i, format.attributes().get(i));
        }
        GL20.glLinkProgram(programId);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == 0) {
            throw new IOException("Error encountered when linking program containing VS " + json.get("vertex")
                    + " and FS " + json.get("fragment") + ". Log output: " + GL20.glGetProgramInfoLog(programId));
        }
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                samplers.put(sampler.getAsJsonObject().get("name").getAsString(), 0);
            }
        }
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            String uniformName = uniform.get("name").getAsString();
            // Only each uniform's type and count are read here; the game also applies the json's
            // default values and its blend block.
            uniforms.put(uniformName, new Uniform(
                    uniform.get("type").getAsString().equals("int"), uniform.get("count").getAsInt()));
        }
    }

    private static JsonElement read(ResourceProvider provider, ResourceLocation location) throws IOException {
        try (InputStream in = provider.open(location)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static int compile(ResourceProvider provider, String program, String extension, int type) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        String source;
        try (InputStream in = provider.open(id.withPath("shaders/core/" + id.getPath() + extension))) {
            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int shader = GL20.glCreateShader(type);
        // The GLSL goes to the driver as read, without the game's preprocessing that expands
        // #moj_import lines.
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IOException("Couldn't compile " + program + extension + ": " + log);
        }
        return shader;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return programId;
    }

    @Nullable
    public Uniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }

    public AbstractUniform safeGetUniform(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    /** Only samplers the json declares are kept, as the game ignores others. */
    public void setSampler(String samplerName, Object texture) {
        samplers.computeIfPresent(samplerName, (k, v) -> texture);
    }

    @Nullable
    public Object getSampler(String samplerName) {
        return samplers.get(samplerName);
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(programId);
    }
}
