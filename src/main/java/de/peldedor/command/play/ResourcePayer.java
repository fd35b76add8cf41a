package de.peldedor.command.play;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Pays a cost in units of a resource named by a style string.
 */
public interface ResourcePayer {
    /** Consumes {@code units} of the resource of {@code type}; false if not enough. */
    boolean pay(String type, int units);

    /**
     * Always succeeds and consumes nothing.
     */
    ResourcePayer FREE = (type, units) -> true;

    /** Items from the player's inventory, chosen by the style (STEEL, STONE/WIDE, otherwise wood). */
    static ResourcePayer items(ServerPlayer p) {
        return (type, units) -> {
            // Any style other than STEEL, STONE or WIDE, including unknown ones, pays with the
            // wood tag.
            Predicate<ItemStack> ok = switch (type) {
                case "STEEL" -> s -> s.m_150930_(Items.f_42416_);
                case "STONE", "WIDE" -> s -> s.m_150930_(Items.f_42018_) || s.m_150930_(Items.f_42594_)
                        || s.m_150930_(Items.f_41905_);
                default -> s -> s.m_204117_(ItemTags.f_13168_);
            };
            int have = 0;
            Inventory inv = p.m_150109_();
            for (int i = 0; i < inv.m_6643_(); i++)
                if (ok.test(inv.m_8020_(i))) have += inv.m_8020_(i).m_41613_();
            // Counting first makes payment all-or-nothing: a short total consumes nothing. Zero or
            // negative units succeed without taking anything.
            if (have < units) return false;
            int left = units;
            for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
                ItemStack s = inv.m_8020_(i);
                if (ok.test(s)) {
                    // Takes from slots in inventory order, splitting the cost across stacks.
                    int take = Math.min(left, s.m_41613_());
                    s.m_41774_(take);
                    left -= take;
                }
            }
            return true;
        };
    }
}
