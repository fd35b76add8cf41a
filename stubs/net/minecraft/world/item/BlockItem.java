// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BlockItem (written from the mod's calls).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Places its block (looked up by id in the block registry when used) against the clicked face;
 * fires BlockEvent.EntityPlaceEvent (cancel = the block is taken back) and uses one item (not in creative).
 */
public class BlockItem extends Item {
    private static final Map<ResourceLocation, BlockItem> BY_BLOCK_ID = new HashMap<>();
    private final ResourceLocation blockId;
    private Block block;

    /** Vanilla block items of the stand-in name their block by id (blocks may register later). */
    public BlockItem(ResourceLocation blockId, Properties p) { super(p); this.blockId = blockId; BY_BLOCK_ID.put(blockId, this); }

    public Block m_40614_() {                                     // getBlock
        if (block == null && blockId != null) block = BuiltInRegistries.f_256975_.m_7745_(blockId);
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Block b = m_40614_();
        if (b == null) return InteractionResult.FAIL;
        Level level = ctx.m_43725_();
        BlockPos clicked = ctx.m_8083_();
        BlockState against = level.m_8055_(clicked);
        BlockPos pos = against.m_247087_() ? clicked : clicked.m_121945_(ctx.m_43719_());
        if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
        Player p = ctx.m_43723_();
        if (p != null && !p.m_36326_()) return InteractionResult.FAIL;
        BlockState state = b.m_49966_();
        BlockState old = level.m_8055_(pos);
        level.m_7731_(pos, state, 11);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, against, p))) {
            level.m_7731_(pos, old, 11);
            return InteractionResult.FAIL;
        }
        if (p == null || !p.m_7500_()) ctx.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
