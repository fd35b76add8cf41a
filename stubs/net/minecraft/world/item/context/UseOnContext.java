// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.context.UseOnContext (written from the mod's calls).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final Level level;
    private final ItemStack stack;

    public UseOnContext(Player p, InteractionHand hand, BlockHitResult hit) { this(p.m_9236_(), p, hand, p.m_21120_(hand), hit); }
    protected UseOnContext(Level level, Player p, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level; this.player = p; this.hand = hand; this.stack = stack; this.hit = hit;
    }

    public BlockPos m_8083_() { return hit.m_82425_(); }          // getClickedPos
    public Direction m_43719_() { return hit.m_82434_(); }        // getClickedFace
    public ItemStack m_43722_() { return stack; }                 // getItemInHand
    public Player m_43723_() { return player; }                   // getPlayer
    public InteractionHand m_43724_() { return hand; }            // getHand
    public Level m_43725_() { return level; }                     // getLevel
}
