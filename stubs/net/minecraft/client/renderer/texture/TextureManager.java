// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager (written from the mod's calls): a map of registered textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** register(name, texture) -> dynamic/name_N */
    public ResourceLocation m_118490_(String name, DynamicTexture tex) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        textures.put(id, tex);
        return id;
    }

    /** release */
    public void m_118513_(ResourceLocation id) {
        AbstractTexture t = textures.remove(id);
        if (t != null) t.close();
    }
}
