/*
 * Shows one building's window by looking the building up by id in the HUD building list, once
 * during init and again on every frame. Init adds a train button for each unit kind this building
 * type produces, laid out in two columns. It then adds cancel and repair buttons, an optional
 * minigame or rally button, and Back. Each action button sends a BuildingAction with a numeric
 * code: 1 trains the unit with the given ordinal, 2 cancels, 3 repairs, 4 starts the minigame and
 * 5 sets the rally point. Render redraws health, queue, income, bonus and repair cost from live
 * data, and closes the window once the building is gone.
 */
package de.peldedor.command.battle.client;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.sim.battle.BuildingType;
import de.peldedor.command.sim.battle.Economy;
import de.peldedor.command.sim.battle.Minigames;
import de.peldedor.command.sim.battle.UnitKind;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Building window: status, repair, rally point, training queue, income bonus and minigame.
 * Reads live data from BattleClient.hud every frame and closes once the building is gone.
 */
public class BuildingScreen extends Screen {

    private static final int BG = 0xE0101C22, ACCENT = 0xFF4DD0E1, TEXT = 0xFFE0E6E8, DIM = 0xFF90A4AE;

    private final int id;
    private final Screen parent;
    /**
     * px and py are recomputed in init to centre the fixed 260 by 196 panel.
     */
    private int px, py, pw = 260, ph = 196;

    /**
     * Without a parent, closing this window returns to the game.
     */
    public BuildingScreen(int id) { this(id, null); }

    public BuildingScreen(int id, Screen parent) {
        super(Component.m_237115_("screen.rkdcommand.building"));
        this.id = id;
        this.parent = parent;
    }

    /**
     * Returns null when the id is no longer in the HUD list, and every caller treats that as the
     * building being gone.
     */
    BattleNet.Bld data() {
        for (BattleNet.Bld b : BattleClient.hud.buildings())
            if (b.id() == id) return b;
        return null;
    }

    @Override
    protected void m_7856_() {
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        BattleNet.Bld b = data();
        // If the building is missing at init, no buttons are added and the next frame closes the
        // screen.
        if (b == null) return;
        BuildingType type = BuildingType.of(b.type());
        int y = py + 70, x = px + 10;
        for (UnitKind k : UnitKind.values()) {
            // Only kinds whose producer equals this type get a button, so a type that produces
            // nothing shows no train buttons.
            if (k.producer != type) continue;
            Button btn = Button.m_253074_(Component.m_237115_(
                            "unit.rkdcommand." + k.id()).m_130946_(" " + k.cost),
                    bb -> act(1, k.ordinal()))
                    .m_252987_(x, y, 118, 18)
                    .m_257505_(Tooltip.m_257550_(Component.m_237110_(
                            "unit.rkdcommand." + k.id() + ".desc",
                            k.hp, k.damage, k.trainSeconds)))
                    .m_253136_();
            m_142416_(btn);
            // Placement alternates columns: after a left button x moves 122 to px + 132, and after
            // a right button it returns to the left and y drops 21.
            if (x > px + 10) { x = px + 10; y += 21; } else x += 122;
        }
        // An odd count leaves the cursor in the right column, so y moves one more row; with three
        // units the rows are py + 70 and py + 91, and cancel/repair go to py + 112.
        if (x > px + 10) y += 21;
        // With no units y stays at py + 70 and is pushed to py + 91, so the layout below always
        // starts after at least one row.
        y = Math.max(y, py + 70 + 21);
        m_142416_(Button.m_253074_(
                Component.m_237115_("screen.rkdcommand.building.cancel"),
                bb -> act(2, 0))
                .m_252987_(px + 10, y, 118, 18).m_253136_());
        m_142416_(Button.m_253074_(
                Component.m_237115_("screen.rkdcommand.building.repair"),
                bb -> act(3, 0))
                .m_252987_(px + 132, y, 118, 18).m_253136_());
        y += 21;
        // Minigame: the workshop uses the rhythm minigame, others the building mapping.
        Minigames.Type mg = type == BuildingType.WORKSHOP
                ? Minigames.Type.RHYTHM : Minigames.Type.forBuilding(type);
        // The building mapping may yield null, and then no minigame button is shown.
        if (mg != null) {
            // This button sends action 4 and then closes this window.
            m_142416_(Button.m_253074_(Component.m_237115_(
                            "screen.rkdcommand.building.minigame."
                                    + mg.name().toLowerCase(Locale.ROOT)),
                    bb -> { act(4, 0); m_7379_(); })
                    .m_252987_(px + 10, y, 118, 18).m_253136_());
        }
        if (type == BuildingType.BARRACKS || type == BuildingType.WORKSHOP) {
            m_142416_(Button.m_253074_(
                    Component.m_237115_("screen.rkdcommand.building.rally"),
                    bb -> act(5, 0))
                    .m_252987_(px + 132, y, 118, 18).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237115_("gui.back"),
                bb -> m_7379_()).m_252987_(px + pw - 60, py + ph - 24, 50, 18).m_253136_());
    }

    void act(int action, int arg) {
        BattleNet.toServer(new BattleNet.BuildingAction(id, action, arg));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        BattleNet.Bld b = data();
        // Closing here makes the window disappear within a frame after the building leaves the HUD
        // list.
        if (b == null) { m_7379_(); return; }
        BuildingType type = BuildingType.of(b.type());
        g.m_280509_(px, py, px + pw, py + ph, BG);
        g.m_280637_(px, py, pw, ph, 0xFF2A3A40);
        g.m_280480_(new ItemStack(switch (type) {
            case HQ -> Items.f_42790_;
            case BARRACKS -> Items.f_42383_;
            case WORKSHOP -> Items.f_41913_;
            case MINE -> Items.f_151050_;
        }), px + 8, py + 6);
        g.m_280614_(f_96547_, Component.m_237115_("building.rkdcommand." + type.id()),
                px + 28, py + 10, ACCENT, false);
        String ore = Component.m_237110_("hud.rkdcommand.battle.ore", BattleClient.hud.ore()).getString();
        // The ore text is right-aligned 8 pixels from the panel edge by subtracting its rendered
        // width.
        g.m_280056_(f_96547_, ore, px + pw - f_96547_.m_92895_(ore) - 8, py + 10, 0xFFFFD54F, false);
        // Health bar.
        int bx = px + 10, by = py + 26, bw = pw - 20;
        // Math.max(1, ...) avoids dividing by zero when max is 0; for example 150 of 200 gives
        // 0.75, which is drawn green.
        float frac = (float) b.hp() / Math.max(1, b.max());
        g.m_280509_(bx, by, bx + bw, by + 8, 0xFF263238);
        // The colour is green above 0.66, yellow above 0.33, and red otherwise.
        g.m_280509_(bx, by, bx + Math.round(bw * frac), by + 8,
                frac > 0.66f ? 0xFF66BB6A : frac > 0.33f ? 0xFFFFCA28 : 0xFFEF5350);
        String hp = b.hp() + " / " + b.max()
                + (b.repairing() ? "  " + Component.m_237115_("screen.rkdcommand.building.repairing").getString() : "");
        g.m_280056_(f_96547_, hp, bx + 2, by + 10, TEXT, false);
        // Status line / progress.
        String status = "";
        if (type == BuildingType.BARRACKS || type == BuildingType.WORKSHOP) {
            // progress is a fraction, shown here as a rounded percent and used below as the bar
            // width.
            status = Component.m_237110_("screen.rkdcommand.building.queue",
                    b.queue(), Math.round(b.progress() * 100)).getString();
        } else if (type.income > 0) {
            // The figure is income × bonus multiplier × 12, rounded; for example income 5 with
            // bonus 1.5 shows 90.
            status = Component.m_237110_("screen.rkdcommand.building.income",
                    Math.round(type.income * b.bonus() * 12)).getString();
        }
        g.m_280056_(f_96547_, status, bx, py + 48, DIM, false);
        // The queue bar is drawn only while something is queued.
        if (b.queue() > 0) {
            g.m_280509_(bx, py + 58, bx + bw, py + 62, 0xFF263238);
            g.m_280509_(bx, py + 58, bx + Math.round(bw * b.progress()), py + 62, ACCENT);
        }
        if (b.bonusTicks() > 0) {
            String bonus = Component.m_237110_("hud.rkdcommand.battle.bonus", "",
                    Math.round((b.bonus() - 1f) * 100), b.bonusTicks() / 20).getString().trim();
            g.m_280056_(f_96547_, bonus, px + pw - f_96547_.m_92895_(bonus) - 8, py + 48, 0xFF81C784, false);
        }
        // Repair cost hint.
        String rc = Component.m_237110_("screen.rkdcommand.building.repair_cost",
                Economy.repairCost(type,
                        Math.max(1, type.maxHp * 3 / 200))).getString();
        // The hint quotes Economy.repairCost for 3/200 of max hp with a minimum of 1, so a max hp
        // of 1000 gives 15. It wraps at pw - 80 so it stays clear of the Back button.
        g.m_280554_(f_96547_, Component.m_237113_(rc), px + 10, py + ph - 22, pw - 80, DIM);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running behind this window.
        return false;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);   // null returns to the game
    }
}
