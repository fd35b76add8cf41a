/*
 * Draws a tower-defense overlay from the client's cached hud snapshot. render builds a scaled
 * panel at the top left with wave, timer, lives, gold, next-wave icons, power-ups, ability
 * cooldowns and the call-wave prompt. It then draws unscaled layers around the screen centre:
 * build hint, minimap, alert banners and hover card. Those layers read shared static state held
 * elsewhere: TdWorldRender.target, TdWorldRender.heldTower() and TdClientState.shop. Nothing is
 * drawn unless TdClientState.active is true, a hud snapshot exists and the two mc field checks
 * pass.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.Ability;
import de.peldedor.command.td.PowerUp;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.mc.TdConfig;
import de.peldedor.command.td.mc.TdNet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.registries.ForgeRegistries;

/** In-game Tower-Defense HUD overlay. */
public final class TdHud {

    /**
     * Colours are packed as 0xAARRGGBB; BG is the only one here with a partly translucent alpha
     * (0xD0).
     */
    static final int BG = 0xD00B1416;
    static final int LINE = 0xFF2EC4B6;
    static final int TEXT = 0xFFE6F1F0;
    static final int DIM = 0xFF8FA5A3;
    static final int GOLD = 0xFFFFD34D;
    static final int RED = 0xFFFF5A52;
    static final int GREEN = 0xFF6CE58A;

    /**
     * Caches one stack per raw id string with no eviction, so each id hits the Forge registry only
     * once, including ids that resolve to the fallback.
     */
    private static final Map<String, ItemStack> ICONS = new HashMap<>();

    private TdHud() {
    }

    /**
     * Looks the id up in ForgeRegistries.ITEMS and substitutes Items.f_42127_ when the lookup
     * returns null or Items.f_41852_.
     */
    static ItemStack icon(String itemId) {
        return ICONS.computeIfAbsent(itemId, id -> {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            return new ItemStack(item == null || item == Items.f_41852_ ? Items.f_42127_ : item);
        });
    }

    /**
     * Rounds ticks up to whole seconds at 20 ticks per second: 21 ticks gives (21+19)/20 = 2,
     * shown as "0:02"; 1200 ticks gives 60, shown as "1:00".
     */
    static String time(int ticks) {
        int s = (ticks + 19) / 20;
        return String.format("%d:%02d", s / 60, s % 60);
    }

    public static void render(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (!TdClientState.active || mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;
        TdNet.Hud h = TdClientState.hud;
        if (h == null) return;
        Font f = mc.f_91062_;
        // The config value is a percentage, so 150 becomes a factor of 1.5.
        float scale = TdConfig.HUD_SCALE.get() / 100f;
        // Scaling sits between this call and the m_85849_ call at the end of the panel, so only
        // the panel is scaled and the later layers use raw width and height.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1f);

        int x = 6, y = 6, w = 206;
        // Seven rows, plus one while paused: panelH is 7*11+26 = 103, or 114 when paused.
        int lines = 7 + (h.paused() ? 1 : 0);
        int panelH = lines * 11 + 26;
        g.m_280509_(x - 3, y - 3, x + w, y + panelH, BG);
        // Draws a one-pixel accent strip along the top edge of the background.
        g.m_280509_(x - 3, y - 3, x + w, y - 2, LINE);

        Component diff = Component.m_237115_("td.rkdcommand.difficulty." + h.difficulty());
        g.m_280614_(f, Component.m_237115_("td.rkdcommand.hud.title").m_130946_(" · ").m_7220_(diff), x, y, LINE, false);
        y += 13;

        // A total of 0 marks an endless run, shown as e.g. "5/∞".
        String waves = h.total() == 0 ? h.wave() + "/∞" : h.wave() + "/" + h.total();
        Component wave = Component.m_237110_("td.rkdcommand.hud.wave", waves);
        g.m_280614_(f, wave, x, y, TEXT, false);
        Component timer;
        int tcol = TEXT;
        // Branch order sets priority. A non-zero phase shows the result (1 won, anything else
        // lost), a negative timer means spawning, and then come last wave, the auto countdown and
        // finally the manual ready state.
        if (h.phase() != 0) {
            timer = Component.m_237115_(h.phase() == 1 ? "td.rkdcommand.hud.won" : "td.rkdcommand.hud.lost");
        } else if (h.timer() < 0) {
            timer = Component.m_237110_("td.rkdcommand.hud.spawning", h.spawning());
            tcol = DIM;
        } else if (h.wave() >= h.total() && h.total() > 0) {
            timer = Component.m_237115_("td.rkdcommand.hud.last_wave");
        } else if (h.auto()) {
            timer = Component.m_237110_("td.rkdcommand.hud.next_in", time(h.timer()));
            // Under 100 ticks, i.e. the last five seconds, the countdown turns gold.
            if (h.timer() < 100) tcol = GOLD;
        } else {
            timer = Component.m_237110_(h.timer() > 0 ? "td.rkdcommand.hud.ready_par" : "td.rkdcommand.hud.ready", time(h.timer()));
        }
        // Right-aligns the text so it ends 8px inside the panel's right edge; the same formula is
        // used for every right-hand column.
        g.m_280614_(f, timer, x + w - 8 - f.m_92852_(timer), y, tcol, false);
        y += 11;

        // Zero max lives gives a ratio of 0 and so RED. 10/20 = 0.5 is not above 0.5, so it shows
        // GOLD; 11/20 shows GREEN.
        float lf = h.maxLives() == 0 ? 0 : (float) h.lives() / h.maxLives();
        g.m_280056_(f, "♥ " + h.lives() + "/" + h.maxLives(), x, y, lf > 0.5f ? GREEN : lf > 0.25f ? GOLD : RED, false);
        Component cr = Component.m_237110_("td.rkdcommand.hud.creeps", h.creeps(), h.kills(), h.leaks());
        g.m_280614_(f, cr, x + w - 8 - f.m_92852_(cr), y, DIM, false);
        y += 11;

        g.m_280056_(f, "◆ " + h.gold(), x, y, GOLD, false);
        Component inc = Component.m_237110_("td.rkdcommand.hud.income", h.interest(), h.waveGold());
        g.m_280614_(f, inc, x + w - 8 - f.m_92852_(inc), y, DIM, false);
        y += 12;

        // Incoming wave as a row of creep icons with counts.
        g.m_280614_(f, Component.m_237115_("td.rkdcommand.hud.next"), x, y + 4, DIM, false);
        // Icons start 48px in, after the "next" label.
        int ix = x + 48;
        for (int i = 0; i < h.nextCreeps().size(); i++) {
            // nextCreeps and nextCounts are parallel lists matched by index; ids missing from the
            // builtin data are skipped along with their counts.
            TdData.CreepDef d = TdData.builtin().creeps.get(h.nextCreeps().get(i));
            if (d == null) continue;
            g.m_280480_(icon(d.icon), ix, y);
            String n = "×" + h.nextCounts().get(i);
            g.m_280056_(f, n, ix + 17, y + 4, d.boss ? RED : TEXT, false);
            // Advances past the icon, the count text and a 4px gap. The air and immune marks below
            // are then placed 6px left of the new ix, tucked at the end of this entry.
            ix += 20 + f.m_92895_(n) + 4;
            if (d.air) g.m_280056_(f, "✈", ix - 6, y - 2, 0xFF9AD0FF, false);
            if (d.immune) g.m_280056_(f, "⛨", ix - 6, y + 8, 0xFFE0A0FF, false);
        }
        if (h.nextBoss()) {
            g.m_280614_(f, Component.m_237115_("td.rkdcommand.hud.boss"),
                    x + w - 8 - f.m_92852_(Component.m_237115_("td.rkdcommand.hud.boss")), y + 4, RED, false);
        }
        // The icon row takes 19px, taller than the text rows.
        y += 19;

        g.m_280509_(x, y - 2, x + w - 8, y - 1, 0x402EC4B6);
        // One compact row, never wrapping (short names + a clamp against
        // overflowing the panel).
        StringBuilder pu = new StringBuilder();
        for (PowerUp p : PowerUp.values()) {
            // The length check tolerates a powerups array shorter than the PowerUp enum; missing
            // entries count as zero.
            if (h.powerups().length > p.ordinal() && h.powerups()[p.ordinal()] > 0) {
                String part = Component.m_237115_("td.rkdcommand.powerup_short." + p.id()).getString()
                        + " " + h.powerups()[p.ordinal()];
                // The width test always includes a two-space separator, even for the first part.
                // The loop stops at the first part that would pass w-10 = 196px, so later
                // power-ups are dropped even if they are shorter.
                if (f.m_92895_(pu + "  " + part) > w - 10) break;
                if (pu.length() > 0) pu.append("  ");
                pu.append(part);
            }
        }
        // With no power-ups held, shows a hint naming the MENU key instead.
        if (pu.length() == 0) pu.append(Component.m_237110_("td.rkdcommand.hud.no_powerups", TdInput.MENU.m_90863_()).getString());
        g.m_280056_(f, pu.toString(), x, y, 0xFFC9A6FF, false);
        y += 11;
        int ax = x;
        for (Ability a : Ability.values()) {
            int cd = h.cooldowns()[a.ordinal()];
            // Only METEOR shows its own key; every other ability shows the FROST binding.
            String key = a == Ability.METEOR
                    ? TdInput.METEOR.m_90863_().getString() : TdInput.FROST.m_90863_().getString();
            Component c = Component.m_237115_("td.rkdcommand.ability_short." + a.id())
                    .m_130946_(cd > 0 ? " " + time(cd) : " ✔")
                    .m_130946_(" [" + key + "]");
            g.m_280614_(f, c, ax, y, cd > 0 ? DIM : 0xFF8FE8FF, false);
            // Abilities are laid out left to right with a 10px gap.
            ax += f.m_92852_(c) + 10;
        }
        y += 11;

        // The call prompt appears only while the game is running, not during spawning, and while
        // waves remain (always in endless mode); otherwise the auto setting is shown.
        if (h.phase() == 0 && h.timer() >= 0 && (h.total() == 0 || h.wave() < h.total())) {
            String key = TdInput.NEXT.m_90863_().getString();
            Component c = h.bonus() > 0
                    ? Component.m_237110_("td.rkdcommand.hud.call_bonus", key, h.bonus())
                    : Component.m_237110_("td.rkdcommand.hud.call", key);
            // Gold before the first wave or when auto is off, the cases where the player must call
            // waves.
            g.m_280614_(f, c, x, y, h.wave() == 0 || !h.auto() ? GOLD : TEXT, false);
        } else {
            g.m_280614_(f, Component.m_237115_(h.auto() ? "td.rkdcommand.hud.auto_on" : "td.rkdcommand.hud.auto_off"),
                    x, y, DIM, false);
        }
        y += 11;
        // This row is the extra one counted into panelH while paused.
        if (h.paused()) g.m_280614_(f, Component.m_237115_("td.rkdcommand.hud.paused"), x, y, GOLD, false);
        g.m_280168_().m_85849_();

        // Draws the centre-screen layers after the pose is restored, in unscaled screen
        // coordinates.
        buildHint(g, f, width, height);
        TdMap.renderMinimap(g, width, height);
        alerts(g, f, h, width, height);
        hoverCard(g, width, height);
    }

    /** Danger and relic-choice banners under the crosshair area. */
    private static void alerts(GuiGraphics g, Font f, TdNet.Hud h, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        int y = height / 2 + 44;
        if (h.danger() > 0 && h.phase() == 0) {
            // Flashes by game-time parity: the tick count divided by 6 alternates every 6 ticks.
            // With no level loaded it stays in the "on" colours.
            boolean on = (mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() / 6) % 2 == 0;
            Component c = Component.m_237110_("td.rkdcommand.hud.danger", h.danger());
            int w = f.m_92852_(c);
            g.m_280509_((width - w) / 2 - 4, y - 3, (width + w) / 2 + 4, y + 10,
                    on ? 0xC0601010 : 0xC0301010);
            g.m_280614_(f, c, (width - w) / 2, y, on ? 0xFFFFFFFF : RED, false);
            // Moves the relic banner down so both banners can stack.
            y += 16;
        }
        TdNet.Shop s = TdClientState.shop;
        // The relic banner shows whenever the cached shop has a non-empty offer.
        if (s != null && !s.offer().isEmpty()) {
            Component c = Component.m_237110_("td.rkdcommand.hud.relic", TdInput.MENU.m_90863_());
            int w = f.m_92852_(c);
            g.m_280509_((width - w) / 2 - 4, y - 3, (width + w) / 2 + 4, y + 10, BG);
            g.m_280614_(f, c, (width - w) / 2, y, 0xFFC9A6FF, false);
        }
    }

    /** Hover card near the crosshair: a placed tower or the
     *  tower being held in the hotbar. Hold Shift for the full stat sheet. */
    private static void hoverCard(GuiGraphics g, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Skipped whenever mc.f_91080_ is set, the same check buildHint makes.
        if (mc.f_91080_ != null) return;
        TdWorldRender.Target t = TdWorldRender.target;
        List<Component> lines = null;
        // details holds when m_6144_ is true or no tower is held. A targeted tower's card
        // therefore shows freely with empty hands, but needs m_6144_ while a tower is held.
        boolean details = mc.f_91074_ != null
                && (mc.f_91074_.m_6144_() || TdWorldRender.heldTower() == null);
        if (t != null && t.tower != null) {
            TdData.TowerDef d = TdData.builtin().tower(t.tower.type());
            // A placed tower uses its real level and branch; the held preview at 212 passes level
            // 1, branch -1 and true.
            if (d != null && details) lines = TdInfo.tower(d, t.tower.level(), t.tower.branch(), false);
        } else if (mc.f_91074_ != null && mc.f_91074_.m_6144_()) {
            // No tower targeted: sneaking previews the held tower.
            String held = TdWorldRender.heldTower();
            TdData.TowerDef d = held == null ? null : TdData.builtin().tower(held);
            if (d != null) lines = TdInfo.tower(d, 1, -1, true);
        }
        if (lines == null) return;
        // Anchored 16px right of centre and 40px above it.
        RkdUi.tooltip(g, lines, width / 2 + 16, height / 2 - 40);
    }

    /** The placement/interaction hint block under the crosshair. */
    private static void buildHint(GuiGraphics g, Font f, int width, int height) {
        TdWorldRender.Target t = TdWorldRender.target;
        String held = TdWorldRender.heldTower();
        Component line = null;
        int col = TEXT;
        // A targeted placed tower takes precedence over the held tower.
        if (t != null && t.tower != null) {
            TdNet.TowerInfo ti = t.tower;
            TdData.TowerDef def = TdData.builtin().tower(ti.type());
            if (def == null) return;
            // Shows the cost of the next level, or the max label once maxLevel is reached.
            Component up = ti.level() < def.maxLevel()
                    ? Component.m_237110_("td.rkdcommand.hud.upgrade_cost", TdClientState.cost(def, ti.level() + 1))
                    : Component.m_237115_("td.rkdcommand.hud.max");
            line = Component.m_237115_("td.rkdcommand.tower." + def.id).m_130946_(" ")
                    .m_7220_(Component.m_237110_("td.rkdcommand.hud.level", ti.level()))
                    .m_130946_(" · ").m_7220_(up).m_130946_(" · ")
                    .m_7220_(Component.m_237110_("td.rkdcommand.hud.kills", ti.kills()))
                    .m_130946_(" · ").m_7220_(Component.m_237115_("td.rkdcommand.hud.click_tower"))
                    .m_7220_(TdWorldRender.heldTower() != null
                            ? Component.m_237113_(" · ").m_7220_(Component.m_237115_("td.rkdcommand.hud.shift_details"))
                            : Component.m_237119_());
            col = 0xFFFFFFFF;
        } else if (held != null) {
            TdData.TowerDef def = TdData.builtin().tower(held);
            if (def == null) return;
            // Placement price is the level-1 cost.
            int cost = TdClientState.cost(def, 1);
            line = Component.m_237115_("td.rkdcommand.tower." + def.id).m_130946_(" · ")
                    .m_7220_(Component.m_237113_("◆ " + cost));
            // Validity is reported only when the target lies on the field. The colour is red if
            // invalid, green if affordable and gold otherwise.
            if (t != null && t.onField) {
                if (!t.valid) {
                    line = line.m_6881_().m_130946_(" · ").m_7220_(Component.m_237115_(
                            t.blocks ? "td.rkdcommand.result.blocks_path" : "td.rkdcommand.hud.cannot_build"));
                    col = RED;
                } else {
                    line = line.m_6881_().m_130946_(" · ").m_7220_(Component.m_237110_("td.rkdcommand.hud.path",
                            (t.pathDelta >= 0 ? "+" : "") + t.pathDelta));
                    col = t.affordable ? GREEN : GOLD;
                }
            }
        }
        if (line == null) return;
        if (Minecraft.m_91087_().f_91080_ != null) return; // menus cover it
        int lw = f.m_92852_(line);
        int x = (width - lw) / 2;
        // Sits at centre+26, above the alert banners that start at centre+44.
        int y = height / 2 + 26;
        g.m_280509_(x - 4, y - 3, x + lw + 4, y + 10, BG);
        g.m_280614_(f, line, x, y, col, false);
    }
}
