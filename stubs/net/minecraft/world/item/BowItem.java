// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BowItem (written from the launcher's needs: use = draw and release).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/** A use is a full draw and release: an arrow leaves the eyes along the look at speed 3, one arrow spent (none in creative). */
public class BowItem extends Item {
    public BowItem(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {   // use
        ItemStack bow = player.m_21120_(hand);
        int ammo = player.m_150109_().m_36030_(new ItemStack(Items.f_42412_));
        if (ammo < 0 && !player.m_7500_()) return InteractionResultHolder.m_19100_(bow);
        if (!level.f_46443_) {
            Arrow arrow = new Arrow(level, player);
            if (player.m_7500_()) arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            arrow.m_6686_(player.m_20154_().f_82479_, player.m_20154_().f_82480_, player.m_20154_().f_82481_, 3.0f, 1.0f);
            level.m_7967_(arrow);
            if (!player.m_7500_()) player.m_150109_().m_8020_(ammo).m_41774_(1);
        }
        return InteractionResultHolder.m_19096_(bow);
    }
}
