// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.VoxelShape (a box list; written from the mod's calls).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }
    public boolean m_83281_() { return boxes.isEmpty(); }
}
