/*
 * Block that attaches a TowerCoreBlockEntity to each placed instance and draws itself from its
 * block model.
 */
package de.peldedor.command.td.mc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Turret marker block holding a {@link TowerCoreBlockEntity}. */
public class TowerCoreBlock extends BaseEntityBlock {

    public TowerCoreBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    /**
     * Each call creates a fresh entity, so tower, level and range hold their field defaults until
     * set is called on it.
     */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TowerCoreBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
