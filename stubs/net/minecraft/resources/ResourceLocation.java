// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation (namespace:path).
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> f_135803_ = Codec.STRING.comapFlatMap(ResourceLocation::m_135837_, ResourceLocation::toString); // CODEC
    public static final char NAMESPACE_SEPARATOR = ':';
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace == null || namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
        if (!validNamespace(this.namespace) || !validPath(path))
            throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace or path of location: " + this.namespace + ":" + path);
    }

    public ResourceLocation(String id) { this(split(id)[0], split(id)[1]); }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        if (i < 0) return new String[]{"minecraft", id};
        return new String[]{i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1)};
    }

    public static ResourceLocation m_135820_(String id) {  // tryParse
        try { return new ResourceLocation(id); } catch (ResourceLocationException e) { return null; }
    }
    public static ResourceLocation m_214293_(String ns, String path) {  // tryBuild
        try { return new ResourceLocation(ns, path); } catch (ResourceLocationException e) { return null; }
    }
    public static ResourceLocation m_135822_(String id, char sep) {  // of
        int i = id.indexOf(sep);
        return i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, i), id.substring(i + 1));
    }
    public static DataResult<ResourceLocation> m_135837_(String id) {  // read
        try { return DataResult.success(new ResourceLocation(id)); }
        catch (ResourceLocationException e) { return DataResult.error(() -> "Not a valid resource location: " + id + " " + e.getMessage()); }
    }

    static boolean validNamespace(String s) {
        for (char c : s.toCharArray()) if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) return false;
        return true;
    }
    static boolean validPath(String s) {
        for (char c : s.toCharArray()) if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) return false;
        return true;
    }
    public static boolean m_135841_(String s) { return validPath(s); }       // isValidPath
    public static boolean m_135843_(String s) { return validNamespace(s); }  // isValidNamespace

    public String m_135815_() { return path; }       // getPath
    public String m_135827_() { return namespace; }  // getNamespace
    public String getPath() { return path; }
    public String getNamespace() { return namespace; }
    public ResourceLocation m_266382_(String suffix) { return new ResourceLocation(namespace, path + suffix); } // withSuffix
    public ResourceLocation m_246208_(String prefix) { return new ResourceLocation(namespace, prefix + path); } // withPrefix
    public ResourceLocation m_247266_(java.util.function.UnaryOperator<String> f) { return new ResourceLocation(namespace, f.apply(path)); } // withPath
    public String m_214298_() { return namespace + "." + path; } // toLanguageKey
    public String m_214299_(String prefix) { return prefix + "." + namespace + "." + path.replace('/', '.'); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
