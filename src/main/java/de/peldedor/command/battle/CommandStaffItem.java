/*
 * Handles use of the command staff: sneaking on the server gives a FOLLOW order toward the
 * player's position to every live unit of the player's team within 32 blocks, sent through the
 * current battle, while a plain use opens the command view on the client. Players outside the
 * current battle get a pass result when sneaking.
 */
package de.peldedor.command.battle;

import de.peldedor.command.battle.client.BattleClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** The command staff: use opens the command view, sneak-use orders nearby own units to follow. */
public class CommandStaffItem extends Item {
    public CommandStaffItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                Battle battle = BattleManager.current();
                // Without a running battle or membership the use passes and no order is issued.
                if (battle == null || !battle.isMember(sp.m_20148_())) return InteractionResultHolder.m_19100_(stack);
                int team = battle.memberTeam(sp.m_20148_());
                List<Integer> ids = new ArrayList<>();
                for (BattleUnit u : battle.units()) {
                    // Compares squared distance with 32 × 32 = 1024, so only units within 32
                    // blocks qualify.
                    if (u.team() == team && u.m_6084_() && u.m_20280_(sp) < 32 * 32) ids.add(u.m_19879_());
                }
                // The player's own position is the order point, and -1 names no target unit or
                // building.
                battle.order(sp, new BattleNet.Order(ids.stream().mapToInt(Integer::intValue).toArray(),
                        BattleUnit.Order.FOLLOW.ordinal(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), -1, -1));
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (level.f_46443_) {
            // DistExecutor runs this only on the physical client, so a dedicated server never
            // touches BattleClient.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> BattleClient::openCommandView);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.rkdcommand.command_staff.hint").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("item.rkdcommand.command_staff.hint2").m_130940_(ChatFormatting.GRAY));
    }
}
