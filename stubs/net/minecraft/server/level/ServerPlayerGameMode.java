// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayerGameMode (written from the mod's calls).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/** The player's game mode and what right/left clicks do (with the Forge interact/break events). */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9244_;
    private GameType gameModeForPlayer = GameType.SURVIVAL, previous;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9244_ = player; }

    public GameType m_9290_() { return gameModeForPlayer; }

    /** changeGameModeForPlayer: false if unchanged; updates abilities as the game does. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previous = gameModeForPlayer;
        gameModeForPlayer = mode;
        Abilities a = f_9244_.m_150110_();
        switch (mode) {
            case CREATIVE -> { a.f_35936_ = true; a.f_35937_ = true; a.f_35934_ = true; }
            case SPECTATOR -> { a.f_35936_ = true; a.f_35937_ = false; a.f_35934_ = true; a.f_35935_ = true; }
            default -> { a.f_35936_ = false; a.f_35937_ = false; a.f_35934_ = false; a.f_35935_ = false; }
        }
        a.f_35938_ = mode != GameType.ADVENTURE && mode != GameType.SPECTATOR;
        return true;
    }

    /** useItem: RightClickItem (cancel = its result), then ItemStack.use; the hand gets the returned stack. */
    public InteractionResult m_6261_(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem ev = new PlayerInteractEvent.RightClickItem(p, hand);
        if (MinecraftForge.EVENT_BUS.post(ev)) return ev.getCancellationResult();
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.m_41682_(level, p, hand);
        ItemStack out = r.m_19095_();
        if (out != stack || out.m_41619_()) p.m_21008_(hand, out.m_41619_() ? ItemStack.f_41583_ : out);
        return r.m_19089_();
    }

    /** useItemOn: RightClickBlock (cancel = its result), then ItemStack.useOn; a PASS goes on to useItem. */
    public InteractionResult m_7179_(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock ev = new PlayerInteractEvent.RightClickBlock(p, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(ev)) return ev.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (!stack.m_41619_()) {
            InteractionResult r = stack.m_41661_(new UseOnContext(p, hand, hit));
            if (r != InteractionResult.PASS) return r;
        }
        return m_6261_(p, level, stack, hand);
    }

    /** Left click on a block: LeftClickBlock; then (survival/creative) the block breaks through destroyBlock. */
    public boolean attackBlockStub(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(f_9244_, pos, face))) return false;
        if (gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        return m_9280_(pos);
    }

    /** destroyBlock: BreakEvent (cancel = kept), then the block becomes air. */
    public boolean m_9280_(BlockPos pos) {
        Level level = f_9244_.m_9236_();
        BlockState st = level.m_8055_(pos);
        if (st.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, st, f_9244_))) return false;
        return level.m_46961_(pos, gameModeForPlayer != GameType.CREATIVE);
    }
}
