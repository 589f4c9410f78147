// Stand-in for the game's namespaced identifier ("namespace:path").
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Unlike the game's identifier, nothing here rejects invalid characters.
     */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60656(String path) {
        return new class_2960("minecraft", path);
    }

    /** Parses "namespace:path"; without a colon the namespace is minecraft. */
    public static class_2960 parse(String id) {
        // A leading colon keeps an empty namespace here; the game uses minecraft.
        int colon = id.indexOf(':');
        return colon < 0 ? method_60656(id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    public String namespace() {
        return namespace;
    }

    public String path() {
        return path;
    }

    /** The class-path resource of this id under a folder: assets/namespace/folder/path + suffix. */
    public String resource(String folder, String suffix) {
        return "assets/" + namespace + "/" + folder + "/" + path + suffix;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
