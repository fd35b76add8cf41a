// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (written from the mod's calls).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 hotbar), 4 armor (36-39: feet..head), 1 offhand (40); the selected hotbar slot. */
public class Inventory {
    public final Player f_35978_;
    public final List<ItemStack> f_35974_ = filled(36);   // items
    public final List<ItemStack> f_35975_ = filled(4);    // armor
    public final List<ItemStack> f_35976_ = filled(1);    // offhand
    public int f_35977_;                                   // selected

    private static List<ItemStack> filled(int n) {
        List<ItemStack> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(ItemStack.f_41583_);
        return l;
    }

    public Inventory(Player player) { this.f_35978_ = player; }

    public static boolean m_36045_(int slot) { return slot >= 0 && slot < 9; }   // isHotbarSlot
    public ItemStack m_36056_() { return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_; } // getSelected
    public int m_6643_() { return 41; }                                           // getContainerSize

    private List<ItemStack> listOf(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }
    private int indexOf(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    public ItemStack m_8020_(int slot) {                                         // getItem
        if (slot < 0 || slot >= 41) return ItemStack.f_41583_;
        return listOf(slot).get(indexOf(slot));
    }
    public void m_6836_(int slot, ItemStack s) {                                 // setItem
        if (slot < 0 || slot >= 41) return;
        listOf(slot).set(indexOf(slot), s == null ? ItemStack.f_41583_ : s);
    }
    public ItemStack m_7407_(int slot, int count) {                               // removeItem
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        return s.m_41620_(count);
    }

    public boolean m_7983_() {                                                   // isEmpty
        for (int i = 0; i < 41; i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }
    public void m_6211_() {                                                      // clearContent
        for (int i = 0; i < 41; i++) m_6836_(i, ItemStack.f_41583_);
    }

    /** add: merges into matching stacks (selected slot first), then empty main slots; the given stack shrinks by what fit. */
    public boolean m_36054_(ItemStack s) {
        if (s == null || s.m_41619_()) return false;
        int before = s.m_41613_();
        List<Integer> order = new ArrayList<>();
        order.add(f_35977_); order.add(40);
        for (int i = 0; i < 36; i++) order.add(i);
        for (int i : order) {
            ItemStack have = m_8020_(i);
            if (!have.m_41619_() && ItemStack.m_150942_(have, s) && have.m_41613_() < have.m_41741_()) {
                int move = Math.min(s.m_41613_(), have.m_41741_() - have.m_41613_());
                have.m_41769_(move); s.m_41774_(move);
                if (s.m_41619_()) return true;
            }
        }
        for (int i = 0; i < 36; i++) {
            if (m_8020_(i).m_41619_()) {
                int move = Math.min(s.m_41613_(), s.m_41741_());
                m_6836_(i, s.m_255036_(move));
                s.m_41774_(move);
                if (s.m_41619_()) return true;
            }
        }
        // A leftover stays in s even when the owner's abilities allow instant building, where
        // Minecraft empties the stack and reports success.
        return s.m_41613_() < before;
    }
    public int m_36030_(ItemStack s) {                                           // findSlotMatchingItem
        for (int i = 0; i < 36; i++) if (!m_8020_(i).m_41619_() && ItemStack.m_150942_(m_8020_(i), s)) return i;
        return -1;
    }

    public ListTag m_36026_(ListTag list) {                                      // save
        for (int i = 0; i < 41; i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            s.m_41739_(t);
            list.add(t);
        }
        return list;
    }
    public void m_36035_(ListTag list) {                                         // load
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            ItemStack s = ItemStack.m_41712_(t);
            if (s.m_41619_()) continue;
            if (slot < 36) m_6836_(slot, s);
            else if (slot >= 100 && slot < 104) m_6836_(36 + slot - 100, s);
            else if (slot == 150) m_6836_(40, s);
        }
    }
}
