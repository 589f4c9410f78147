// Stand-in for the game's shader loading: reads a mod's fragment shader source from the class path and
// reads its uniform blocks (with their std140 sizes) and samplers, as compiling it would reveal them.
// The game's own shaders are built in and not checked.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShaderLoader {
    private static final Pattern BLOCK = Pattern.compile("uniform\\s+(\\w+)\\s*\\{([^}]*)\\}");
    private static final Pattern MEMBER = Pattern.compile("(\\w+)\\s+(\\w+)\\s*;");
    private static final Pattern SAMPLER = Pattern.compile("uniform\\s+sampler2D\\s+(\\w+)\\s*;");
    private static final Map<class_2960, Program> PROGRAMS = new HashMap<>();

    private ShaderLoader() {
    }

    public static Program program(class_2960 fragmentShader) {
        if ("minecraft".equals(fragmentShader.namespace())) {
            return Program.BUILT_IN;
        }
        return PROGRAMS.computeIfAbsent(fragmentShader, ShaderLoader::load);
    }

    private static Program load(class_2960 id) {
        String resource = id.resource("shaders", ".fsh");
        try (InputStream stream = ShaderLoader.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IllegalStateException("Couldn't compile shader " + id + ": missing source " + resource);
            }
            // This stub only scans the text with patterns, while the game compiles it, so
            // #moj_import lines are not resolved and syntax errors other than a missing main pass.
            String source = new String(stream.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/|//[^\n]*", "");
            Map<String, Integer> blocks = new HashMap<>();
            Matcher block = BLOCK.matcher(source);
            while (block.find()) {
                blocks.put(block.group(1), std140Size(id, block.group(2)));
            }
            Set<String> samplers = new HashSet<>();
            Matcher sampler = SAMPLER.matcher(source);
            while (sampler.find()) {
                samplers.add(sampler.group(1));
            }
            if (!source.contains("void main")) {
                throw new IllegalStateException("Couldn't compile shader " + id + ": no main function");
            }
            return new Program(blocks, samplers);
        } catch (IOException exception) {
            throw new IllegalStateException("Couldn't read shader " + id, exception);
        }
    }

    private static int std140Size(class_2960 id, String members) {
        int size = 0;
        Matcher member = MEMBER.matcher(members);
        while (member.find()) {
            int[] layout = switch (member.group(1)) {
                case "float", "int" -> new int[] {4, 4};
                case "vec2" -> new int[] {8, 8};
                case "vec3" -> new int[] {16, 12};
                case "vec4" -> new int[] {16, 16};
                case "mat4" -> new int[] {16, 64};
                // GLSL types such as ivec3 or mat3 fail here, and array members are skipped
                // without being counted.
                default -> throw new IllegalStateException("Couldn't compile shader " + id + ": unsupported uniform type " + member.group(1));
            };
            size = (size + layout[0] - 1) / layout[0] * layout[0] + layout[1];
        }
        return (size + 15) / 16 * 16;
    }

    /** What a shader declares: uniform block sizes by name, and sampler names. */
    public record Program(Map<String, Integer> uniformBlockSizes, Set<String> samplers) {
        static final Program BUILT_IN = new Program(Map.of(), Set.of());

        public boolean declaresSampler(String name) {
            return this == BUILT_IN || samplers.contains(name);
        }
    }
}
