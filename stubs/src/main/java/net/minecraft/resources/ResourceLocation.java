// Stand-in for Minecraft's ResourceLocation: a namespaced id such as minecraft:the_nether.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    /**
     * Parses "namespace:path", or a bare path in the minecraft namespace. Gives null when either
     * part holds a character the game does not allow there.
     */
    public static ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon > 0 ? text.substring(0, colon) : "minecraft";
        String path = text.substring(colon + 1);
        if (!namespace.chars().allMatch(c -> allowed(c) && c != '/') || !path.chars().allMatch(ResourceLocation::allowed)) return null;
        return new ResourceLocation(namespace, path);
    }

    private static boolean allowed(int c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/';
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
