#version 150

// Each 512x128 tile is one lamp's view: texel -> direction in its cone. Red = distance to the
// first voxel occluder over LightRange (1 = nothing hit).

uniform sampler2D VoxelSampler;
uniform sampler2D LampSampler;
uniform int LampCount;
uniform float LightRange;
uniform ivec3 CameraBlock;
uniform vec3 CameraFrac;
uniform vec2 GridSize;

out vec4 fragColor;

// Tangents of the half-angles (40 x 12 degrees); headlight_volume.fsh uses the same.
const vec2 CONE = vec2(0.84, 0.21);

int imod(int a, int m) {
    int r = a - m * (a / m);
    return r < 0 ? r + m : r;
}

// Whether a camera-relative point lies inside a block's collision box in the voxel map.
bool occupied(vec3 rel) {
    vec3 q = CameraFrac + rel;
    vec3 cell = floor(q);
    ivec3 off = ivec3(cell);
    int g = int(GridSize.x + 0.5);
    int gy = int(GridSize.y + 0.5);
    // Outside the window a wrapped texel belongs to another block.
    if (any(lessThan(off, ivec3(-g / 2, -gy / 2, -g / 2))) || any(greaterThanEqual(off, ivec3(g / 2, gy / 2, g / 2)))) {
        return false;
    }
    ivec3 c = CameraBlock + off;
    ivec4 v = ivec4(texelFetch(VoxelSampler, ivec2(imod(c.y, gy) * g + imod(c.x, g), imod(c.z, g)), 0) * 255.0 + 0.5);
    vec3 f = (q - cell) * vec3(16.0, 255.0, 16.0);
    return v.g > 0 && f.y >= float(v.r) && f.y <= float(v.g)
        && f.x >= float(v.b >> 4) && f.x < float((v.b & 15) + 1)
        && f.z >= float(v.a >> 4) && f.z < float((v.a & 15) + 1);
}

void main() {
    ivec2 px = ivec2(gl_FragCoord.xy);
    int i = px.y / 128;
    float hit = 1.0;
    if (i < LampCount) {
        mat4 m = mat4(texelFetch(LampSampler, ivec2(0, i), 0), texelFetch(LampSampler, ivec2(1, i), 0),
                      texelFetch(LampSampler, ivec2(2, i), 0), texelFetch(LampSampler, ivec2(3, i), 0));
        // The rotation is orthonormal, so its transpose maps lamp space back.
        mat3 back = transpose(mat3(m));
        vec3 origin = -(back * m[3].xyz);
        vec2 t = ((vec2(px.x, px.y - i * 128) + 0.5) / vec2(256.0, 64.0) - 1.0) * CONE;
        vec3 dir = back * normalize(vec3(t, 1.0));
        float stride = max(0.25, LightRange / 512.0);
        for (float s = stride; s < LightRange; s += stride) {
            if (occupied(origin + dir * s)) {
                hit = s / LightRange;
                break;
            }
        }
    }
    fragColor = vec4(hit, 0.0, 0.0, 1.0);
}
