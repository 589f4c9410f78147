// Stand-in for SpongePowered Mixin: Java agent that reads the mixin configs and installs the transformer.
package org.spongepowered.asm.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;

public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        MixinTransformer transformer = new MixinTransformer();
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                URL url = mods.nextElement();
                JsonObject mod;
                try (InputStream in = url.openStream()) {
                    mod = parse(in).getAsJsonObject();
                }
                JsonArray configs = mod.getAsJsonArray("mixins");
                if (configs == null) {
                    continue;
                }
                for (JsonElement entry : configs) {
                    // Client and server run in one JVM here, so "environment" is ignored.
                    String name = entry.isJsonPrimitive()
                            ? entry.getAsString()
                            : entry.getAsJsonObject().get("config").getAsString();
                    loadConfig(loader, name, transformer);
                }
            }
        } catch (Throwable t) {
            fatal("Could not load the mixin configurations", t);
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (className == null || !transformer.handles(className)) {
                    return null;
                }
                try {
                    return transformer.transform(classLoader, className, bytes);
                } catch (Throwable t) {
                    // The JVM silently ignores exceptions from transformers; a failed mixin must crash.
                    fatal("Could not apply mixins to " + className.replace('/', '.'), t);
                    return null;
                }
            }
        });
    }

    private static void loadConfig(ClassLoader loader, String name, MixinTransformer transformer) throws IOException {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("Mixin config " + name + " not found on the class path");
            }
            config = parse(in).getAsJsonObject();
        }
        // Only the package and the three class lists are read; keys that Mixin honours, such as
        // refmap, injectors or compatibilityLevel, are ignored.
        String pkg = config.get("package").getAsString();
        // All three lists are loaded in the one JVM, whereas Mixin applies the client and server
        // lists only on their own side.
        for (String key : new String[] {"mixins", "client", "server"}) {
            JsonElement list = config.get(key);
            if (list == null || !list.isJsonArray()) {
                continue;
            }
            for (JsonElement entry : list.getAsJsonArray()) {
                String className = pkg + "." + entry.getAsString();
                String resource = className.replace('.', '/') + ".class";
                try (InputStream in = loader.getResourceAsStream(resource)) {
                    if (in == null) {
                        throw new IOException("Mixin class " + className + " (from " + name + ") not found");
                    }
                    transformer.add(in.readAllBytes());
                }
            }
        }
    }

    private static JsonElement parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Any failure halts the JVM with status 1, whereas Mixin only logs a failed mixin when its
     * config is not marked required.
     */
    private static void fatal(String message, Throwable t) {
        System.err.println("[Mixin] " + message);
        t.printStackTrace();
        System.err.flush();
        Runtime.getRuntime().halt(1);
    }
}
