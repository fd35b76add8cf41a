// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.LevelResource (written from the mod's calls).
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource f_78174_ = new LevelResource("playerdata");
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;
    public LevelResource(String id) { this.id = id; }
    public String m_78187_() { return id; }
    @Override public String toString() { return "/" + id; }
}
