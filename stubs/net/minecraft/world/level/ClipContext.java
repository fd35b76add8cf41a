// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ClipContext (written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }

    /** Whether the ray stops at this block state. */
    public boolean hitsBlock(BlockState s) {
        if (s.m_60795_()) return false;
        // Tests the whole block; Minecraft clips the block's actual shape, so partial blocks can
        // differ.
        return switch (block) {
            case COLLIDER, FALLDAMAGE_RESETTING -> s.m_60734_().properties().hasCollision;
            case OUTLINE, VISUAL -> s.m_60734_().properties().fluid == null;
        };
    }

    public boolean hitsFluid(FluidState f) {
        if (f.m_76178_()) return false;
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> f.m_76170_();
            case ANY -> true;
            // Compares one fluid type; Minecraft's WATER tests the water tag, which includes
            // flowing water.
            case WATER -> f.m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_;
        };
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
