/*
 * Builds the item stacks of the in-game builder loadout and reads them back. Every stack gets a
 * compound under TAG holding a "tool" string and, for towers, the tower "id"; tool and towerId
 * recover those values from any stack. giveHotbar fills slots 0 to 7 with one stack per tower of
 * the chosen set and puts the menu item in slot 8.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.td.TdData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** The tower hotbar and menu item. Items carry the tool id and tower id in
 *  their tag. */
public final class TdItems {
    public static final String TAG = "rkdtd";

    private TdItems() {
    }

    /** (Re)issue the builder loadout: tower slots + the menu item in slot 8. */
    public static void giveHotbar(ServerPlayer p, String set) {
        p.m_150109_().m_6211_();
        java.util.List<TdData.TowerDef> towers = TdData.builtin().towers(set);
        // At most eight towers fit before the menu slot, so a set of ten towers shows only its
        // first eight.
        for (int i = 0; i < Math.min(8, towers.size()); i++) {
            p.m_150109_().m_6836_(i, tower(towers.get(i)));
        }
        p.m_150109_().m_6836_(8, menu());
        p.m_150109_().f_35977_ = 0; // hotbar slot 1 first
        p.f_36095_.m_38946_();
    }

    public static ItemStack tower(TdData.TowerDef def) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(def.icon));
        // If the registry lookup gives null or the excluded item, a fixed fallback item is used,
        // so each tower still gets a stack.
        ItemStack s = new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42398_ : item);
        CompoundTag t = new CompoundTag();
        t.m_128359_("tool", "tower");
        t.m_128359_("id", def.id);
        s.m_41784_().m_128365_(TAG, t);
        // The display name is a translation key built from the tower id, so each tower needs a
        // "td.rkdcommand.tower.<id>" entry in the language data.
        s.m_41714_(Component.m_237115_("td.rkdcommand.tower." + def.id)
                .m_6270_(net.minecraft.network.chat.Style.f_131099_
                        .m_131155_(false)
                        .m_178520_(0xFFE08A)));
        return s;
    }

    public static ItemStack menu() {
        ItemStack s = new ItemStack(Items.f_220211_);
        CompoundTag t = new CompoundTag();
        t.m_128359_("tool", "menu");
        s.m_41784_().m_128365_(TAG, t);
        s.m_41714_(Component.m_237115_("td.rkdcommand.item.menu")
                .m_6270_(net.minecraft.network.chat.Style.f_131099_
                        .m_131155_(false)
                        .m_178520_(0x7FE0D0)));
        return s;
    }

    /** @return the tool id ("tower" / "menu"), null for stacks without the tag. */
    public static String tool(ItemStack s) {
        // The checks run in this order so the tag is read only once the stack is non-empty and
        // carries TAG; any other stack gives null.
        if (!s.m_41619_() && s.m_41782_() && s.m_41783_().m_128441_(TAG)) {
            return s.m_41783_().m_128469_(TAG).m_128461_("tool");
        }
        return null;
    }

    public static String towerId(ItemStack s) {
        if (!"tower".equals(tool(s))) {
            return null;
        }
        // Reaching here means tool found TAG on this stack, so this returns the id that tower()
        // wrote from def.id.
        return s.m_41783_().m_128469_(TAG).m_128461_("id");
    }
}
