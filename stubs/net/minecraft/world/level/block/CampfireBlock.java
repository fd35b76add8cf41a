// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.CampfireBlock (written from the mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Extends plain Block here, so unlike Minecraft's CampfireBlock it has no block entity behind it.
 */
public class CampfireBlock extends Block {
    public static final BooleanProperty f_51228_ = BlockStateProperties.f_61443_;  // LIT
    public static final BooleanProperty f_51229_ = BlockStateProperties.f_61426_;  // SIGNAL_FIRE
    public static final BooleanProperty f_51230_ = BlockStateProperties.f_61362_;  // WATERLOGGED
    public static final DirectionProperty f_51231_ = BlockStateProperties.f_61374_; // FACING

    public CampfireBlock(Properties p) {
        super(p);
        m_49959_(m_49966_().m_61124_(f_51228_, true));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_51228_, f_51229_, f_51230_, f_51231_); }
}
