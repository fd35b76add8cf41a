// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (written from the mod's calls).
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.ToIntFunction;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties p) { this.f_60439_ = p; }

    public Properties properties() { return f_60439_; }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * Returns the fluid's default state whatever the block's level property says, whereas
     * Minecraft's liquid block maps each level to a matching fluid state.
     */
    public FluidState m_5888_(BlockState state) { return f_60439_.fluid == null ? Fluids.f_76191_.m_76145_() : f_60439_.fluid.m_76145_(); }
    public float m_155943_() { return f_60439_.explosionResistance; }

    public static class Properties {
        public MapColor mapColor = MapColor.f_283808_;
        public SoundType soundType = SoundType.f_56742_;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public float destroyTime, explosionResistance;
        public boolean hasCollision = true, canOcclude = true, isAir, replaceable, noLoot;
        public ToIntFunction<BlockState> light = s -> 0;
        public net.minecraft.world.level.material.Fluid fluid;
        /** Extra state properties for plain vanilla blocks built by Blocks (stand-in only). */
        public final List<Property<?>> stateProps = new ArrayList<>();

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_284180_(MapColor c) { mapColor = c; return this; }
        public Properties m_60913_(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties m_60978_(float s) { return m_60913_(s, s); }
        public Properties m_222994_() { noLoot = true; return this; }
        public Properties m_60918_(SoundType s) { soundType = s; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { light = f; return this; }
        public Properties m_278166_(PushReaction r) { pushReaction = r; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        /**
         * Besides marking air, this also removes collision and occlusion and makes the block
         * replaceable; Minecraft's air() sets only the air flag.
         */
        public Properties m_60996_() { isAir = true; hasCollision = false; canOcclude = false; replaceable = true; return this; }
        /** Stand-in helpers for Blocks. */
        public Properties stateProps(Property<?>... ps) { stateProps.addAll(Arrays.asList(ps)); return this; }
        public Properties fluid(net.minecraft.world.level.material.Fluid f) { fluid = f; hasCollision = false; canOcclude = false; replaceable = true; return this; }
    }
}
