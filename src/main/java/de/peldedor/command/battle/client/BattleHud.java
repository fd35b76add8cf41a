/*
 * Draws the battle overlay each frame from the hud record and kill feed that BattleClient keeps,
 * and BattleClient.init registers render as an above-all GUI overlay. render returns early unless
 * a battle is active, and during phase 0 it shows only a "generating" notice. Otherwise it draws,
 * in order: the score strip, the capture points, the RTS resource panel, the kill feed, the
 * respawn or protection notice, and the finish banner. The local cy carries the bottom edge of the
 * objective panel down to the finish banner, so that banner sits below however many capture points
 * are shown.
 */
package de.peldedor.command.battle.client;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.BattleSettings;
import de.peldedor.command.sim.battle.BuildingType;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** Score bar, objectives, kill feed, respawn timer, and the resource panel in RTS. */
public final class BattleHud {

    private BattleHud() {}

    /**
     * Colours are ARGB ints with alpha in the top byte; PANEL is the translucent backdrop behind
     * every text block.
     */
    static final int PANEL = 0xb0101c22;
    static final int ACCENT = 0xff4dd0e1;
    static final int TEXT = 0xffe0e6e8;
    static final int DIM = 0xff90a4ae;

    /**
     * Team indices wrap modulo 8 into the dye table and alpha is forced opaque, so team 9 gets the
     * same colour as team 1.
     */
    static int argb(int team) {
        return 0xff000000 | Teams.DYES[team % 8].m_41071_();
    }

    /**
     * Converts ticks to m:ss at 20 ticks per second, with negatives clamped to zero; 1250 ticks
     * gives 62 s, shown as "1:02".
     */
    static String time(int ticks) {
        int s = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    public static void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        if (!BattleClient.active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;
        BattleNet.Hud d = BattleClient.hud;
        Font f = mc.f_91062_;

        // Phase 0: the arena is still being generated.
        if (d.phase() == 0) {
            String s = Component.m_237115_("hud.rkdcommand.battle.generating").getString();
            g.m_280509_(w / 2 - f.m_92895_(s) / 2 - 6, 4, w / 2 + f.m_92895_(s) / 2 + 6, 18, PANEL);
            g.m_280056_(f, s, w / 2 - f.m_92895_(s) / 2, 7, ACCENT, false);
            return;
        }

        // --- scoreboard strip ----
        int n = 0;
        // Counts the teams present by testing bits of presentMask; with three teams and mask
        // 0b101, n is 2.
        for (int t = 0; t < d.teams(); t++) if ((d.presentMask() >> t & 1) != 0) n++;
        // The strip is n boxes plus the gaps between them; for n = 2 that is 34*2 + 3 = 71 px.
        int boxW = 34, gap = 3, total = n * boxW + (n - 1) * gap;
        // d.mode() must be a valid ordinal of BattleSettings.Mode, since it indexes values()
        // directly.
        String mode = Component.m_237115_("battle.rkdcommand.mode."
                + BattleSettings.Mode.values()[d.mode()].id()).getString();
        // A negative timeLeft means there is no time limit, so the header shows an infinity sign
        // instead of a clock.
        String tl = d.timeLeft() >= 0 ? time(d.timeLeft()) : "∞";
        String header = mode + "  " + tl + (d.scoreLimit() > 0 ? "  /" + d.scoreLimit() : "");
        int hw = Math.max(total, f.m_92895_(header)) + 12;
        g.m_280509_(w / 2 - hw / 2, 2, w / 2 + hw / 2, 33, PANEL);
        // The header turns orange once fewer than 600 ticks (30 s) remain.
        g.m_280056_(f, header, w / 2 - f.m_92895_(header) / 2, 5, d.timeLeft() >= 0 && d.timeLeft() < 600 ? 0xffff8a65 : TEXT, false);

        int x = w / 2 - total / 2;
        for (int t = 0; t < d.teams(); t++) {
            if ((d.presentMask() >> t & 1) == 0) continue;
            boolean alive = (d.aliveMask() >> t & 1) != 0;
            int c = argb(t);
            // Surviving teams are filled with their colour at reduced alpha; eliminated teams get
            // a grey box and a cross in place of their score.
            g.m_280509_(x, 16, x + boxW, 30, alive ? (c & 0xffffff) | 0x90000000 : 0x60404040);
            if (t == d.myTeam()) g.m_280637_(x - 1, 15, boxW + 2, 16, 0xffffffff);
            // The scores array may be shorter than the team count, and any missing entry reads as
            // 0.
            String sc = alive ? String.valueOf(t < d.scores().length ? d.scores()[t] : 0) : "✖";
            g.m_280056_(f, sc, x + boxW / 2 - f.m_92895_(sc) / 2, 19, 0xffffffff, true);
            x += boxW + gap;
        }

        // --- objective panel ----
        int cy = 36;
        // cy starts just below the strip and advances only when capture points are drawn.
        if (!d.caps().isEmpty()) {
            int cw = 10, cg = 3;
            // With 4 caps, the row is 4*13 - 3 = 49 px wide and is centred on screen.
            int ctot = d.caps().size() * (cw + cg) - cg;
            int cx = w / 2 - ctot / 2;
            for (BattleNet.Cap c : d.caps()) {
                g.m_280509_(cx - 1, cy - 1, cx + cw + 1, cy + cw + 1, 0xc0000000);
                g.m_280509_(cx, cy, cx + cw, cy + cw, c.owner() >= 0 ? argb(c.owner()) : 0xff9e9e9e);
                // When a team other than the owner is taking the point, a bar in the taker's
                // colour fills from the bottom; control 0.5 fills 5 of the 10 px.
                if (c.holder() >= 0 && c.holder() != c.owner() && c.control() > 0f) {
                    int fh = Math.round(cw * c.control());
                    g.m_280509_(cx, cy + cw - fh, cx + cw, cy + cw, argb(c.holder()));
                }
                if (c.contested()) g.m_280056_(f, "!", cx + 3, cy + 1, 0xffffffff, true);
                cx += cw + cg;
            }
            cy += cw + 4;
        }

        // --- RTS: ore, units, buildings, building status ----
        if (d.rts()) {
            int y = 4;
            g.m_280509_(2, 2, 132, 41, PANEL);
            g.m_280480_(new ItemStack(Items.f_151050_), 4, y - 1);
            g.m_280614_(f, Component.m_237110_("hud.rkdcommand.battle.ore", d.ore()), 22, y + 3, 0xffffd54f, false);
            y += 16;
            g.m_280614_(f, Component.m_237110_("hud.rkdcommand.battle.units", d.units(), d.unitCap()), 6, y, TEXT, false);
            y += 11;
            int buildings = 0;
            // Own buildings are counted from the full building list, which holds every team's
            // buildings.
            for (BattleNet.Bld bld : d.buildings()) if (bld.team() == d.myTeam()) buildings++;
            g.m_280614_(f, Component.m_237110_("hud.rkdcommand.battle.buildings", buildings), 6, y, DIM, false);
            y += 13;

            // Own buildings with an active bonus or under a third of their health.
            for (BattleNet.Bld bld : d.buildings()) {
                if (bld.team() != d.myTeam()) continue;
                String name = Component.m_237115_("building.rkdcommand."
                        + BuildingType.of(bld.type()).id()).getString();
                if (bld.bonusTicks() > 0) {
                    String s = Component.m_237110_("hud.rkdcommand.battle.bonus", name,
                            Math.round((bld.bonus() - 1f) * 100), bld.bonusTicks() / 20).getString();
                    g.m_280509_(2, y - 2, 6 + f.m_92895_(s) + 4, y + 9, PANEL);
                    g.m_280056_(f, s, 6, y, 0xff81c784, false);
                    y += 11;
                }
                // Uses integer division, so with max 100 the threshold is 33 and a building at 32
                // hp is flagged. Math.max keeps the percentage from dividing by zero.
                if (bld.hp() < bld.max() / 3) {
                    String s = Component.m_237110_("hud.rkdcommand.battle.danger", name,
                            bld.hp() * 100 / Math.max(1, bld.max())).getString();
                    g.m_280509_(2, y - 2, 6 + f.m_92895_(s) + 4, y + 9, PANEL);
                    g.m_280056_(f, s, 6, y, 0xffff5252, false);
                    y += 11;
                }
            }
            // The key hint is shown only while no screen is open, matching the condition under
            // which the key opens the command view.
            if (mc.f_91080_ == null) {
                String hint = Component.m_237110_("hud.rkdcommand.battle.hint", BattleClient.COMMAND_KEY.m_90863_()).getString();
                g.m_280056_(f, hint, 4, h - 12, 0xa0b0bec5, false);
            }
        }

        // --- kill feed ----
        long now = System.currentTimeMillis();
        // FEED is newest-first, so the latest kill sits at the top. Lines older than seven seconds
        // are skipped here but stay in the deque until BattleClient.feed trims it to six.
        int fy = 4;
        for (BattleClient.FeedLine l : BattleClient.FEED) {
            if (now - l.at() > 7000) continue;
            BattleNet.Feed fe = l.feed();
            String victim = fe.victim();
            boolean hasKiller = !fe.killer().isEmpty();
            // Reserves room for the item icon, plus a gap after the killer's name when there is
            // one.
            int width = f.m_92895_(victim) + (hasKiller ? f.m_92895_(fe.killer()) + 22 : 18);
            int fx = w - width - 6;
            g.m_280509_(fx - 3, fy - 2, w - 2, fy + 11, PANEL);
            int px = fx;
            if (hasKiller) {
                g.m_280056_(f, fe.killer(), px, fy, fe.killerTeam() >= 0 ? argb(fe.killerTeam()) : TEXT, false);
                px += f.m_92895_(fe.killer()) + 2;
            }
            ItemStack icon = iconOf(fe.item());
            // The 16 px item icon is drawn at 0.75 scale so it fits the feed row, and push/pop
            // keeps that scale from affecting later drawing.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(px, fy - 2, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280480_(icon, 0, 0);
            g.m_280168_().m_85849_();
            px += 16;
            g.m_280056_(f, victim, px, fy, fe.victimTeam() >= 0 ? argb(fe.victimTeam()) : TEXT, false);
            fy += 13;
        }

        // --- respawn / protection / finish ----
        if (d.respawn() >= 0) {
            // Dividing (ticks + 19) by 20 rounds up to whole seconds, so 21 ticks shows 2 and 20
            // ticks shows 1.
            String s = Component.m_237110_("hud.rkdcommand.battle.respawn", (d.respawn() + 19) / 20).getString();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2f, h / 2f - 30, 0);
            g.m_280168_().m_85841_(2f, 2f, 1f);
            g.m_280056_(f, s, -f.m_92895_(s) / 2, 0, 0xffff5252, true);
            g.m_280168_().m_85849_();
        } else if (d.protect() > 0 && d.phase() == 1) {
            String s = Component.m_237115_("hud.rkdcommand.battle.protected").getString();
            g.m_280056_(f, s, w / 2 - f.m_92895_(s) / 2, h / 2 + 18, 0xff80deea, true);
        }
        if (d.phase() == 2) {
            // Winner 99 means a draw. A winner from 0 to 7 colours the title in that team's
            // colour; any other value shows it in gold.
            String title = d.winner() == 99 ? Component.m_237115_("battle.rkdcommand.draw").getString()
                    : Component.m_237110_("message.rkdcommand.battle.winner",
                    Component.m_237115_("team.rkdcommand." + d.winner())).getString();
            String sub = Component.m_237110_("hud.rkdcommand.battle.return", (d.returnTicks() + 19) / 20).getString();
            int bw = Math.max(f.m_92895_(title), f.m_92895_(sub)) + 24;
            int by = cy + 6;
            g.m_280509_(w / 2 - bw / 2, by - 6, w / 2 + bw / 2, by + 24, PANEL);
            g.m_280056_(f, title, w / 2 - f.m_92895_(title) / 2, by, d.winner() >= 0 && d.winner() < 8 ? argb(d.winner()) : 0xffffd54f, true);
            g.m_280056_(f, sub, w / 2 - f.m_92895_(sub) / 2, by + 12, DIM, false);
        }
    }

    /**
     * An empty or null id gives one fallback icon, and an id that fails to parse or is not in the
     * item registry gives another.
     */
    static ItemStack iconOf(String id) {
        if (id == null || id.isEmpty()) return new ItemStack(Items.f_42678_);
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null || !BuiltInRegistries.f_257033_.m_7804_(rl)) {
            return new ItemStack(Items.f_42383_);
        }
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(rl));
    }
}
