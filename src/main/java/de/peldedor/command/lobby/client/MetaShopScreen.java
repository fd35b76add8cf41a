/*
 * Shows the catalog perks of one category as rows, each with a button that buys the next level or,
 * for an owned cosmetic, selects or clears it in its slot. m_7856_ builds the tab buttons and one
 * row per matching perk, recording each perk with its button and y position in rows. m_86600_ then
 * relabels and enables those buttons from LobbyClient.meta every tick, and m_88315_ draws the row
 * contents from the same list. Buying and selecting only send requests to the server; the screen
 * reflects them once a new Meta message replaces LobbyClient.meta.
 */
package de.peldedor.command.lobby.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.lobby.LobbyNet;
import de.peldedor.command.meta.MetaCatalog;
import de.peldedor.command.meta.MetaProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** The meta shop: perks bought with coins, cosmetics selected per slot. */
public class MetaShopScreen extends Screen {
    /**
     * Screen restored by the back button; it is whatever was showing when the shop was opened.
     */
    private final Screen parent;
    private int px, py, pw, ph;
    /**
     * One index serves both the tab label array and MetaCatalog.Category.values(), so tab i shows
     * the category at position i.
     */
    private int tab;
    /**
     * Refilled on every layout; m_86600_ and m_88315_ cast the entries back, so each array must
     * keep this order.
     */
    private final List<Object[]> rows = new ArrayList<>(); // perk, button, y
    static final int ROW = 24;

    public MetaShopScreen(Screen parent) {
        super(Component.m_237115_("meta.rkdcommand.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        pw = Math.min(460, this.f_96543_ - 12);
        ph = Math.min(280, this.f_96544_ - 12);
        px = (this.f_96543_ - pw) / 2;
        py = (this.f_96544_ - ph) / 2;

        // Every layout, including each tab switch, asks the server for a fresh profile.
        LobbyNet.toServer(LobbyNet.Kind.META, 0, "", ""); // refresh
        String[] tabs = {"gameplay", "pool", "cosmetic"};
        for (int i = 0; i < tabs.length; i++) {
            final int t = i;
            var b = m_142416_(RkdUi.button(Component.m_237115_("meta.rkdcommand.tab." + tabs[i]),
                    px + 8 + i * 102, py + 22, 98, 16, btn -> { tab = t; rebuild(); }));
            if (b instanceof RkdUi.Flat f && i == tab) f.accent = 0xFFFFD34D;
        }

        rows.clear();
        MetaCatalog.Category cat = MetaCatalog.Category.values()[tab];
        int y = py + 44;
        for (MetaCatalog.Perk p : MetaCatalog.builtin().all()) {
            if (p.category != cat) continue;
            // Rows that would cross the 28 px footer strip are dropped; with ph 280 rows start at
            // py + 44 and eight fit, so a ninth perk in the category is not shown.
            if (y + 24 > py + ph - 28) break;
            final int yy = y;
            // Label and active state are left empty here and set by m_86600_.
            var buy = m_142416_(RkdUi.button(Component.m_237119_(), px + pw - 96, yy + 3, 88, 16, b -> {
                MetaProfile m = LobbyClient.meta;
                // The profile is read at click time, so the same button turns from buying into
                // selecting once the purchase shows up in meta.
                if (cat == MetaCatalog.Category.COSMETIC && m != null && m.cosmetics.contains(p.id)) {
                    LobbyNet.toServer(LobbyNet.Kind.META_SELECT, 0, p.slot,
                            p.id.equals(m.selected.get(p.slot)) ? "" : p.id); // toggle; re-selecting clears the slot
                } else {
                    LobbyNet.toServer(LobbyNet.Kind.META_BUY, 0, p.id, "");
                }
            }));
            rows.add(new Object[] {p, buy, yy});
            y += 24;
        }
        m_142416_(RkdUi.button(Component.m_237115_("gui.back"),
                px + pw - 88, py + ph - 24, 80, 18, b -> f_96541_.m_91152_(parent)));
    }

    private void rebuild() { this.m_169413_(); m_7856_(); }

    @Override
    public void m_86600_() {
        // button labels depend on live profile state (level may have risen since open)
        MetaProfile m = LobbyClient.meta;
        for (Object[] r : rows) {
            MetaCatalog.Perk p = (MetaCatalog.Perk) r[0];
            Button b = (Button) r[1];
            // Without a profile every perk reads as level 0, and buttons for unbought perks stay
            // inactive because the last branch requires m != null.
            int lvl = m == null ? 0 : m.perk(p.id);
            if (p.category == MetaCatalog.Category.COSMETIC && m != null && m.cosmetics.contains(p.id)) {
                boolean sel = p.id.equals(m.selected.get(p.slot));
                b.m_93666_(Component.m_237115_(sel ? "meta.rkdcommand.selected" : "meta.rkdcommand.select"));
                b.f_93623_ = true;
            } else if (lvl >= p.max) {
                b.m_93666_(Component.m_237115_("meta.rkdcommand.maxed"));
                b.f_93623_ = false;
            } else {
                // Price is for the next level: at level 2 of a 5-level perk, cost(3) is shown. The
                // button enables only with enough coins, the minimum level and at least one level
                // of any required perk.
                int cost = p.cost(lvl + 1);
                b.m_93666_(Component.m_237113_("⬢ " + cost));
                b.f_93623_ = m != null && m.coins >= cost
                        && m.level() >= p.minLevel
                        && (p.requires == null || m.perk(p.requires) > 0);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        RkdUi.card(g, px, py, pw, ph, Component.m_237115_("meta.rkdcommand.title"));
        MetaProfile m = LobbyClient.meta;
        if (m != null) {
            Component c = Component.m_237110_("meta.rkdcommand.header",
                    m.coins, m.level(), m.xp, m.xpForNext());
            g.m_280614_(this.f_96547_, c, px + pw - 8 - this.f_96547_.m_92852_(c), py + 6, 0xFFFFD34D, false);
        }

        List<Component> tip = null;
        for (Object[] r : rows) {
            MetaCatalog.Perk p = (MetaCatalog.Perk) r[0];
            int y = (int) r[2];
            g.m_280509_(px + 8, y, px + pw - 8, y + 24 - 2, 0xA0121A1C);
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(p.icon));
            // Falls back to a fixed item when the icon id resolves to null or to Items.f_41852_,
            // so every row draws an icon.
            g.m_280480_(new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42127_ : item), px + 12, y + 3);
            int lvl = m == null ? 0 : m.perk(p.id);
            Component name = Component.m_237115_("meta.rkdcommand.perk." + p.id)
                    .m_130946_(p.max > 1 ? "  " + lvl + "/" + p.max : "");
            g.m_280614_(this.f_96547_, name, px + 34, y + 3,
                    lvl > 0 ? 0xFF6CE58A : 0xFFE6F1F0, false);
            // The description is cut to pw - 150 px, so it ends before the button column at px +
            // pw - 96.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(
                    Component.m_237115_("meta.rkdcommand.perk." + p.id + ".desc").getString(), pw - 150),
                    px + 34, y + 13, 0xFF8FA5A3, false);
            // The hover area is pw - 110 wide, so the tooltip is not triggered over the buy
            // button.
            if (RkdUi.in(mx, my, px + 8, y, pw - 110, 22)) {
                tip = new ArrayList<>();
                tip.add(Component.m_237115_("meta.rkdcommand.perk." + p.id));
                tip.add(Component.m_237115_("meta.rkdcommand.perk." + p.id + ".desc"));
                tip.add(Component.m_237115_("meta.rkdcommand.cat." + p.category.name().toLowerCase()));
                if (p.minLevel > 1) tip.add(Component.m_237110_("meta.rkdcommand.min_level", p.minLevel));
                if (p.category == MetaCatalog.Category.GAMEPLAY)
                    tip.add(Component.m_237115_("meta.rkdcommand.fair_note"));
            }
        }
        if (rows.isEmpty())
            g.m_280614_(this.f_96547_, Component.m_237115_("meta.rkdcommand.empty"),
                    px + 12, py + 48, 0xFF8FA5A3, false);

        g.m_280614_(this.f_96547_, Component.m_237115_("meta.rkdcommand.footer"),
                px + 8, py + ph - 18, 0xFF8FA5A3, false);
        super.m_88315_(g, mx, my, pt);
        if (tip != null) RkdUi.tooltip(g, tip, mx, my);
    }

    @Override
    public boolean m_7043_() { return false; }
}
