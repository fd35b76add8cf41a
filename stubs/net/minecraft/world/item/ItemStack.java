// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack (written from the mod's calls).
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** Item, count, NBT tag (damage, display name, enchantments live in the tag as in the game). */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null);   // EMPTY

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component hoverName;   // kept besides display.Name (which holds its plain text)

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    // ---- basics ----
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; } // isEmpty
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }                                             // getItem
    public int m_41613_() { return m_41619_() ? 0 : count; }                                                          // getCount
    public void m_41764_(int c) { if (this != f_41583_) count = c; }                                                  // setCount
    public void m_41769_(int n) { m_41764_(count + n); }                                                              // grow
    public void m_41774_(int n) { m_41764_(count - n); }                                                              // shrink
    public ItemStack m_41620_(int n) { int t = Math.min(n, m_41613_()); ItemStack s = m_255036_(t); m_41774_(t); return s; } // split
    public int m_41741_() { return m_41720_().m_41459_(); }                                                            // getMaxStackSize
    public boolean m_150930_(Item i) { return m_41720_() == i; }                                                       // is(Item)
    public boolean m_204117_(TagKey<Item> t) { ResourceLocation k = BuiltInRegistries.f_257033_.m_7981_(m_41720_()); return t.contains(k); } // is(TagKey)

    public ItemStack m_41777_() {                                                                                      // copy
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        s.hoverName = hoverName;
        return s;
    }
    public ItemStack m_255036_(int c) { if (m_41619_()) return f_41583_; ItemStack s = m_41777_(); s.count = c; return s; } // copyWithCount

    public static boolean m_150942_(ItemStack a, ItemStack b) {                                                        // isSameItemSameTags
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    // ---- tag ----
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }                            // hasTag
    public CompoundTag m_41783_() { return tag; }                                                                      // getTag
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }                           // getOrCreateTag
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128441_(key) ? tag.m_128469_(key) : null; } // getTagElement
    public CompoundTag m_41698_(String key) {                                                                          // getOrCreateTagElement
        if (tag != null && tag.m_128441_(key)) return tag.m_128469_(key);
        CompoundTag c = new CompoundTag();
        m_41784_().m_128365_(key, c);
        return c;
    }

    // ---- name ----
    public ItemStack m_41714_(Component name) {                                                                        // setHoverName
        hoverName = name;
        CompoundTag d = m_41698_("display");
        // The name is stored as plain text. The game writes display.Name as JSON text and parses
        // it back when reading.
        if (name == null) d.m_128473_("Name"); else d.m_128359_("Name", name.getString());
        return this;
    }
    public Component m_41786_() {                                                                                      // getHoverName
        // A cached Component wins over the tag, so a later edit to display.Name is not seen. The
        // game reads the tag each time.
        if (hoverName != null) return hoverName;
        CompoundTag d = m_41737_("display");
        if (d != null && d.m_128441_("Name")) return Component.m_237113_(d.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    // ---- durability ----
    public boolean m_41763_() { return !m_41619_() && item.m_41465_() && (tag == null || !tag.m_128471_("Unbreakable")); } // isDamageableItem
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }                                      // getDamageValue
    public void m_41721_(int d) { m_41784_().m_128405_("Damage", Math.max(0, d)); }                                   // setDamageValue
    public int m_41776_() { return m_41720_().m_41462_(); }                                                            // getMaxDamage
    /** hurtAndBreak: wears by n (not for creative players); at max damage the stack breaks and onBroken runs. */
    public <T extends LivingEntity> void m_41622_(int n, T owner, Consumer<T> onBroken) {
        if (!m_41763_()) return;
        if (owner instanceof Player p && p.m_7500_()) return;
        // Unbreaking never skips wear here, and client-side calls also wear the stack, unlike the
        // game, which applies both checks.
        m_41721_(m_41773_() + n);
        if (m_41773_() >= m_41776_()) {
            onBroken.accept(owner);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ---- enchantments ----
    public void m_41663_(Enchantment e, int level) {                                                                   // enchant
        ListTag l = m_41784_().m_128441_("Enchantments") ? m_41784_().m_128437_("Enchantments", 10) : new ListTag();
        CompoundTag c = new CompoundTag();
        c.m_128359_("id", String.valueOf(e.idStub()));
        // The level is stored as an int, while the game writes lvl as a short.
        c.m_128405_("lvl", level);
        l.add(c);
        m_41784_().m_128365_("Enchantments", l);
    }

    // ---- use ----
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player p, InteractionHand hand) { return m_41720_().m_7203_(level, p, hand); } // use
    public net.minecraft.world.InteractionResult m_41661_(UseOnContext ctx) { return m_41720_().m_6225_(ctx); }         // useOn

    // ---- NBT ----
    public CompoundTag m_41739_(CompoundTag t) {                                                                       // save
        ResourceLocation k = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        t.m_128359_("id", k == null ? "minecraft:air" : k.toString());
        t.m_128344_("Count", (byte) m_41613_());
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        return t;
    }
    public static ItemStack m_41712_(CompoundTag t) {                                                                  // of
        Item i = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(t.m_128461_("id")));
        if (i == null) return f_41583_;
        ItemStack s = new ItemStack(i, t.m_128445_("Count"));
        if (t.m_128441_("tag")) s.tag = t.m_128469_("tag").m_6426_();
        return s;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
