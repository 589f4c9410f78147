#version 330

uniform sampler2D SceneDepth;
uniform sampler2D DecalColor;
uniform sampler2D ProjectorDepth;

// Written by SurfaceProjectionRenderer for each decal (std140): the current camera's inverse
// view-projection, the projector's view-projection and inverse projection, the current camera's
// offset from the projector, and x = depth tolerance, y = alpha, z = 1 when targeted.
layout(std140) uniform DecalData {
    mat4 InverseViewProjection;
    mat4 ProjectorViewProjection;
    mat4 ProjectorInverseProjection;
    vec4 CameraDelta;
    vec4 Settings;
};

in vec2 texCoord;

out vec4 fragColor;

float viewDepth(vec3 ndc) {
    vec4 view = ProjectorInverseProjection * vec4(ndc, 1.0);
    return view.z / view.w;
}

void main() {
    // The scene's depth back to a position relative to the projector.
    float depth = texture(SceneDepth, texCoord).r;
    vec4 world = InverseViewProjection * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec3 position = world.xyz / world.w + CameraDelta.xyz;

    vec4 projected = ProjectorViewProjection * vec4(position, 1.0);
    if (projected.w <= 0.0) {
        discard;
    }
    vec3 ndc = projected.xyz / projected.w;
    vec2 uv = ndc.xy * 0.5 + 0.5;
    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) {
        discard;
    }

    // Only the surface the projector saw receives the decal.
    float receiver = texture(ProjectorDepth, uv).r * 2.0 - 1.0;
    if (abs(viewDepth(vec3(ndc.xy, receiver)) - viewDepth(ndc)) > Settings.x) {
        discard;
    }

    vec4 decal = texture(DecalColor, uv);
    vec3 color = Settings.z > 0.5 ? mix(decal.rgb, vec3(1.0, 0.7, 0.28), 0.35) : decal.rgb;
    fragColor = vec4(color, decal.a * Settings.y);
}
