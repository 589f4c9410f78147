#version 330

uniform sampler2D InSampler;

// Written by PaintedWorldEffect each frame, in this order (std140):
// InverseViewProjection; Origin: transition origin relative to the camera, w = progress;
// Screen: origin on screen (0..1), z = 1 while the effect is turning on, w = preset index;
// Params: x = aspect ratio, y = time in seconds, z = 1 while transitioning, w = distance scale.
layout(std140) uniform XHeroData {
    mat4 InverseViewProjection;
    vec4 Origin;
    vec4 Screen;
    vec4 Params;
};

in vec2 texCoord;

out vec4 fragColor;

vec3 paint(vec3 color, int preset) {
    float luma = dot(color, vec3(0.299, 0.587, 0.114));
    if (preset == 0) return floor(color * 4.0 + 0.5) / 4.0;
    if (preset == 1) return vec3(luma * 0.3, luma, luma * 1.4);
    if (preset == 2) return vec3(step(0.5, luma));
    if (preset == 3) return vec3(0.1, 0.3, 0.8) + luma * 0.4;
    if (preset == 4) return pow(color, vec3(0.8)) * vec3(1.1, 1.0, 0.8);
    if (preset == 5) return mix(color, vec3(1.0), 0.35);
    if (preset == 6) return floor(color * 3.0 + 0.5) / 3.0;
    if (preset == 7) return vec3(0.9, 0.8, 0.6) * luma;
    if (preset == 8) return 0.5 + 0.5 * cos(6.2832 * (luma + Params.y * 0.1) + vec3(0.0, 2.1, 4.2));
    if (preset == 9) return mix(color, vec3(0.7, 0.9, 1.0), 0.3);
    return color;
}

void main() {
    vec4 scene = texture(InSampler, texCoord);
    vec3 painted = paint(scene.rgb, int(Screen.w + 0.5));
    // The painted area is a disc around the origin on screen that grows with progress when the
    // effect turns on, and shrinks with progress when it turns off.
    float reach = Screen.z > 0.5 ? Origin.w : 1.0 - Origin.w;
    float distanceFromOrigin = length((texCoord - Screen.xy) * vec2(Params.x, 1.0));
    float inside = 1.0 - smoothstep(reach * 1.5 * max(Params.x, 1.0) - 0.02, reach * 1.5 * max(Params.x, 1.0), distanceFromOrigin);
    fragColor = vec4(mix(scene.rgb, painted, inside), scene.a);
}
