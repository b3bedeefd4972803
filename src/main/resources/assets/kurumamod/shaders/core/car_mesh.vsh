#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform mat4 MeshMat;
uniform mat3 MeshNormalMat;
uniform ivec2 MeshLight;

out vec4 vertexColor;
out vec2 texCoord0;

// Vanilla's entity light directions.
const vec3 LIGHT0 = vec3(0.161690, 0.808452, -0.565916);
const vec3 LIGHT1 = vec3(-0.161690, 0.808452, 0.565916);

void main() {
    gl_Position = ProjMat * ModelViewMat * MeshMat * vec4(Position, 1.0);
    vec3 n = normalize(MeshNormalMat * Normal);
    float shade = min(1.0, (max(dot(LIGHT0, n), 0.0) + max(dot(LIGHT1, n), 0.0)) * 0.6 + 0.4);
    // Block and sky light are 0..240; a dark place keeps a little light.
    float light = mix(0.1, 1.0, float(max(MeshLight.x, MeshLight.y)) / 240.0);
    vertexColor = vec4(Color.rgb * shade * light, Color.a);
    texCoord0 = UV0;
}
