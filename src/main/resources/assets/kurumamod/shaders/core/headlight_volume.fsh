#version 150

uniform sampler2D SceneSampler;
uniform sampler2D FinalDepthSampler;
uniform sampler2D SolidSampler;
uniform sampler2D DepthSampler;
uniform sampler2D ShadowSampler;
uniform sampler2D VoxelSampler;
uniform sampler2D LampSampler;
uniform vec2 ShadowSize;
uniform mat4 InvViewProj;
uniform int LampCount;
uniform float LightRange;
uniform float FogDensity;
uniform ivec2 ScreenSize;
uniform float SurfaceGain;
uniform float VolumeGain;
uniform float SmokeGain;
uniform float PackMode;
uniform float PackContrast;
uniform float PackTint;
uniform float PackAdd;
uniform vec3 LightColor;
uniform ivec3 CameraBlock;
uniform vec3 CameraFrac;
uniform vec2 GridSize;

out vec4 fragColor;

// Same cone as headlight_shadow.fsh.
const vec2 CONE = vec2(0.84, 0.21);
// Distance (blocks) at which the beam has fallen to half.
const float HALF = 8.0;
const int FOG_STEPS = 16;

int imod(int a, int m) {
    int r = a - m * (a / m);
    return r < 0 ? r + m : r;
}

bool occupied(vec3 rel) {
    vec3 q = CameraFrac + rel;
    vec3 cell = floor(q);
    ivec3 off = ivec3(cell);
    int g = int(GridSize.x + 0.5);
    int gy = int(GridSize.y + 0.5);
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

// Light of lamp i at lamp-space point p: cone shape, distance falloff, shadow tile.
float beam(int i, vec3 p) {
    if (p.z <= 0.0) {
        return 0.0;
    }
    vec2 t = p.xy / (p.z * CONE);
    float r = length(t);
    float d = length(p);
    if (r >= 1.0 || d >= LightRange) {
        return 0.0;
    }
    vec2 tile = vec2(ShadowSize.x, ShadowSize.y / float(LampCount));
    ivec2 texel = ivec2((t * 0.5 + 0.5) * tile) + ivec2(0, int(tile.y) * i);
    // The bias covers the march step and the 8-bit distance.
    if (d > texelFetch(ShadowSampler, texel, 0).r * LightRange + 0.35 + 0.02 * d) {
        return 0.0;
    }
    float window = clamp(1.0 - pow(d / LightRange, 4.0), 0.0, 1.0);
    return (1.0 - smoothstep(0.3, 1.0, r)) * window * window * HALF * HALF / (HALF * HALF + d * d);
}

// Shrinks seg to the part of ray o + t d where dot(n, p) <= c.
void clip(vec3 n, float c, vec3 o, vec3 d, inout vec2 seg) {
    float a = dot(n, o) - c;
    float b = dot(n, d);
    if (abs(b) < 1e-6) {
        seg.y = a > 0.0 ? -1.0 : seg.y;
    } else if (b > 0.0) {
        seg.y = min(seg.y, -a / b);
    } else {
        seg.x = max(seg.x, -a / b);
    }
}

void main() {
    vec2 uv = gl_FragCoord.xy / vec2(ScreenSize);
    vec4 scene = texture(SceneSampler, uv);
    float depth = texture(FinalDepthSampler, uv).r;
    // Where nothing was drawn over the solid pass, its colour is the bare surface.
    vec3 albedo = abs(depth - texture(DepthSampler, uv).r) < 1e-6 ? texture(SolidSampler, uv).rgb : scene.rgb;
    vec4 h = InvViewProj * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    vec3 pos = h.xyz / h.w;
    vec3 view = normalize(pos);
    vec3 normal = normalize(cross(dFdx(pos), dFdy(pos)));
    normal = dot(normal, view) > 0.0 ? -normal : normal;
    bool sky = depth >= 1.0;
    float dist = sky ? 1e4 : length(pos);
    float jitter = fract(52.9829189 * fract(dot(gl_FragCoord.xy, vec2(0.06711056, 0.00583715))));

    float surface = 0.0;
    float fog = 0.0;
    for (int i = 0; i < LampCount; i++) {
        mat4 m = mat4(texelFetch(LampSampler, ivec2(0, i), 0), texelFetch(LampSampler, ivec2(1, i), 0),
                      texelFetch(LampSampler, ivec2(2, i), 0), texelFetch(LampSampler, ivec2(3, i), 0));
        mat3 rot = mat3(m);
        vec3 o = m[3].xyz;
        if (!sky) {
            vec3 p = rot * pos + o;
            surface += beam(i, p) * max(dot(rot * normal, -normalize(p)), 0.0);
        }
        // March only the part of the view ray inside the lamp's pyramid.
        vec3 d = rot * view;
        vec2 seg = vec2(0.0, dist);
        clip(vec3(1.0, 0.0, -CONE.x), 0.0, o, d, seg);
        clip(vec3(-1.0, 0.0, -CONE.x), 0.0, o, d, seg);
        clip(vec3(0.0, 1.0, -CONE.y), 0.0, o, d, seg);
        clip(vec3(0.0, -1.0, -CONE.y), 0.0, o, d, seg);
        clip(vec3(0.0, 0.0, 1.0), LightRange, o, d, seg);
        if (seg.y > seg.x) {
            float ds = (seg.y - seg.x) / float(FOG_STEPS);
            for (int k = 0; k < FOG_STEPS; k++) {
                float t = seg.x + (float(k) + jitter) * ds;
                // No fog inside blocks.
                if (!occupied(view * t)) {
                    fog += beam(i, o + d * t) * exp(-FogDensity * t) * ds;
                }
            }
        }
    }

    bool pack = PackMode > 0.5;
    // Shader packs: PackContrast lifts dark albedo, PackTint is the light colour's saturation,
    // PackAdd lights regardless of albedo.
    vec3 color = pack ? mix(vec3(dot(LightColor, vec3(0.299, 0.587, 0.114))), LightColor, PackTint) : LightColor;
    if (pack) {
        albedo = pow(max(albedo, vec3(1e-4)), vec3(PackContrast));
    }
    vec3 lit = color * surface * (albedo * SurfaceGain + (pack ? PackAdd : 0.0));
    // Isotropic phase 1/(4 pi) per HALF blocks of beam; soft-clipped so a view down the beam
    // does not burn out.
    vec3 glow = color * (1.0 - exp(-fog * FogDensity * VolumeGain * (1.0 + SmokeGain) / (12.566 * HALF)));
    // Mode 1 draws surfaces before the pack composite, mode 2 then adds only the fog.
    vec3 add = PackMode > 1.5 && PackMode < 2.5 ? glow : (PackMode > 0.5 && PackMode < 1.5 ? lit : lit + glow);
    fragColor = vec4(scene.rgb + add, scene.a);
}
