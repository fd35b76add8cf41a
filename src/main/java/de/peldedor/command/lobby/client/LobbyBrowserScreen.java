/*
 * Lists the server's rooms from LobbyClient.rooms, lets the player filter, select, join or
 * spectate one, and offers a panel for creating a room. m_7856_ lays out every widget and asks the
 * server for a fresh room list. rebuild reruns it whenever the create panel is toggled, so the
 * widget set always matches the creating flag. m_86600_ re-derives button states from the current
 * selection each tick and m_88315_ draws the filtered list. Clicks and scrolling move the selected
 * and scroll indexes, which both point into the list returned by list().
 */
package de.peldedor.command.lobby.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.lobby.LobbyNet;
import de.peldedor.command.lobby.Room;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The room browser + meta-shop entry point. */
public class LobbyBrowserScreen extends Screen {
    /**
     * Panel rectangle, computed in m_7856_ and reused by drawing and click handling so hit areas
     * line up with what is drawn.
     */
    private int px, py, pw, ph;
    private int filter; // 0 all, 1 td only, 2 non-td only
    /**
     * Index into the filtered list from list(), not into the server's full room list; -1 means
     * nothing is selected, and sel() treats any out-of-range value the same way.
     */
    private int selected = -1;
    /**
     * Index of the first drawn row; the wheel handler may push it out of range, and m_88315_
     * clamps it each frame.
     */
    private int scroll;

    private Button join, spectate, filterBtn, create;
    private EditBox password;

    // creation panel
    private boolean creating;
    /**
     * Index into Room.Mode.values(), used for the highlighted mode button, the mode description
     * and the mode sent with CREATE.
     */
    private int createMode;
    private EditBox roomName;

    static final int ROW = 22;

    public LobbyBrowserScreen() {
        super(Component.m_237115_("lobby.rkdcommand.title"));
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 480x280 and keeps a 6 px margin on smaller windows; for a 400 px
        // wide window pw is 388 and px is 6.
        pw = Math.min(480, this.f_96543_ - 12);
        ph = Math.min(280, this.f_96544_ - 12);
        px = (this.f_96543_ - pw) / 2;
        py = (this.f_96544_ - ph) / 2;
        // Baseline of the bottom button row, 26 px above the panel's lower edge.
        int by = py + ph - 26;

        create = m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.create"),
                px + 8, by, 96, 18, b -> {
                    // Flipping creating only shows or hides the creation widgets once rebuild
                    // recreates them.
                    creating = !creating;
                    rebuild();
                }));
        join = m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.join"),
                px + 108, by, 80, 18, b -> join()));
        spectate = m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.spectate"),
                px + 192, by, 80, 18, b -> {
                    LobbyNet.Summary s = sel();
                    if (s != null) LobbyNet.toServer(LobbyNet.Kind.SPECTATE, s.id(), "", "");
                    // m_7379_ is called whether or not a room was selected and a SPECTATE request
                    // sent.
                    m_7379_();
                }));
        m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.meta"),
                px + pw - 186, by, 92, 18, b -> f_96541_.m_91152_(new MetaShopScreen(this))));
        m_142416_(RkdUi.button(Component.m_237115_("gui.done"),
                px + pw - 88, by, 80, 18, b -> m_7379_()));

        filterBtn = m_142416_(RkdUi.button(Component.m_237119_(), px + pw - 120, py + 22, 112, 16, b -> {
            // Cycles 0, 1, 2, 0; the selection is cleared because the same index would name a
            // different room in the newly filtered list.
            filter = (filter + 1) % 3;
            selected = -1;
        }));

        // Visible only while the selected room is locked (see m_86600_); its text goes out with
        // JOIN and is capped at 32 characters.
        password = new EditBox(this.f_96547_, px + pw - 252, py + 22, 128, 16,
                Component.m_237115_("lobby.rkdcommand.password"));
        password.m_257771_(Component.m_237115_("lobby.rkdcommand.password"));
        password.m_94199_(32);
        m_142416_(password);

        // roomName exists only in this branch, which is also the only place the button that reads
        // it is built.
        if (creating) {
            int cy = py + 44;
            roomName = new EditBox(this.f_96547_, px + 12, cy + 18, 180, 16,
                    Component.m_237115_("lobby.rkdcommand.room_name"));
            roomName.m_257771_(Component.m_237115_("lobby.rkdcommand.room_name"));
            roomName.m_94199_(32);
            m_142416_(roomName);
            Room.Mode[] modes = Room.Mode.values();
            for (int i = 0; i < modes.length; i++) {
                final int idx = i;
                // Mode buttons sit three per row, 152 px apart and 22 px down per row; mode index
                // 4 lands in column 1 of row 1, at px + 164, cy + 64.
                var b = m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.mode." + modes[i].id()),
                        px + 12 + (i % 3) * 152, cy + 42 + (i / 3) * 22, 148, 18,
                        x -> createMode = idx));
                // The accent marks createMode as it stood when the widgets were built, while the
                // description in m_88315_ reads createMode every frame.
                if (b instanceof RkdUi.Flat f && i == createMode) f.accent = 0xFFFFD34D;
            }
            m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.create_go"),
                    px + 12, cy + 92, 148, 18, b -> {
                        // Sends the chosen mode id and the typed name, then leaves the create view
                        // by rebuilding without the creation widgets.
                        LobbyNet.toServer(LobbyNet.Kind.CREATE, 0, modes[createMode].id(), roomName.m_94155_());
                        creating = false;
                        rebuild();
                    }));
        }
        // Runs on every layout, so each rebuild also requests a fresh list; the reply is stored in
        // LobbyClient.rooms by LobbyClient.handle.
        LobbyNet.toServer(LobbyNet.Kind.LIST, 0, "", ""); // refresh
    }

    /**
     * Calls m_169413_ and then m_7856_, so fields such as creating, filter, selected and
     * createMode survive while all widgets are recreated.
     */
    private void rebuild() { this.m_169413_(); m_7856_(); }

    /**
     * Builds a new filtered copy on each call in server order; a room counts as td when its mode
     * id starts with "td". Before the first room list arrives it returns an empty list.
     */
    List<LobbyNet.Summary> list() {
        List<LobbyNet.Summary> l = new ArrayList<>();
        if (LobbyClient.rooms == null) return l;
        for (LobbyNet.Summary s : LobbyClient.rooms.rooms()) {
            boolean td = s.mode().startsWith("td");
            if ((filter == 1 && !td) || (filter == 2 && td)) continue;
            l.add(s);
        }
        return l;
    }

    /**
     * Resolves selected against the current filtered list, so a new server list can shift which
     * room it names; an index out of range yields null.
     */
    LobbyNet.Summary sel() {
        List<LobbyNet.Summary> l = list();
        return selected >= 0 && selected < l.size() ? l.get(selected) : null;
    }

    void join() {
        LobbyNet.Summary s = sel();
        // The password text is sent even when the box is hidden because the room is not locked.
        if (s != null) LobbyNet.toServer(LobbyNet.Kind.JOIN, s.id(), password.m_94155_(), "");
    }

    @Override
    public void m_86600_() {
        LobbyNet.Summary s = sel();
        // With 4 of 4 players join is inactive; spectate needs a running td room.
        join.f_93623_ = s != null && s.players() < s.max();
        spectate.f_93623_ = s != null && s.state().equals("running") && s.mode().startsWith("td");
        filterBtn.m_93666_(Component.m_237115_("lobby.rkdcommand.filter." + filter));
        password.f_93624_ = s != null && s.locked();
        create.m_93666_(Component.m_237115_(creating ? "gui.cancel" : "lobby.rkdcommand.create"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        RkdUi.card(g, px, py, pw, ph, Component.m_237115_("lobby.rkdcommand.title"));
        // Runs before the creating branch, so coins and level show in both the list and the create
        // view.
        if (LobbyClient.rooms != null) { // meta shown in both views
            Component c = Component.m_237110_("lobby.rkdcommand.coins",
                    LobbyClient.rooms.coins(), LobbyClient.rooms.level());
            g.m_280614_(this.f_96547_, c, px + pw - 8 - this.f_96547_.m_92852_(c), py + 6, 0xFFFFD34D, false);
        }
        // The list area starts below the header and leaves 32 px for the button row; with ph 280
        // it is 206 px tall.
        int ly = py + 42, lh = ph - 42 - 32;

        // The create view draws its panel and description and returns early, so rows are neither
        // drawn nor hovered.
        if (creating) {
            RkdUi.panel(g, px + 8, ly, pw - 16, 120);
            g.m_280614_(this.f_96547_, Component.m_237115_("lobby.rkdcommand.create_title"),
                    px + 12, ly + 4, 0xFF2EC4B6, false);
            g.m_280614_(this.f_96547_,
                    Component.m_237115_("lobby.rkdcommand.mode_desc." + Room.Mode.values()[createMode].id()),
                    px + 200, ly + 22, 0xFF8FA5A3, false);
            super.m_88315_(g, mx, my, pt);
            return;
        }

        g.m_280614_(this.f_96547_, Component.m_237115_("lobby.rkdcommand.rooms"),
                px + 8, py + 26, 0xFF8FA5A3, false);
        List<LobbyNet.Summary> l = list();
        // Whole rows only: 206 / 22 gives 9 visible rows.
        int visible = lh / 22;
        // Clamps scroll to 0..size-visible; with 12 rooms and 9 visible rows the largest offset is
        // 3, and with fewer rooms than rows it stays 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, l.size() - visible)));
        if (l.isEmpty()) g.m_280614_(this.f_96547_, Component.m_237115_("lobby.rkdcommand.no_rooms"),
                px + 12, ly + 8, 0xFF8FA5A3, false);
        // Collected during the loop and drawn after the widgets so the tooltip sits on top of
        // them.
        List<Component> tip = null;
        for (int i = scroll; i < l.size() && i < scroll + visible; i++) {
            LobbyNet.Summary s = l.get(i);
            int y = ly + (i - scroll) * 22;
            boolean hov = RkdUi.in(mx, my, px + 8, y, pw - 16, 20);
            // Rows are 22 px apart but filled 20 px high, leaving a 2 px gap; the selected colour
            // takes precedence over the hover colour.
            g.m_280509_(px + 8, y, px + pw - 8, y + 22 - 2,
                    i == selected ? 0xF0204A4A : hov ? 0xC0182A2D : 0xA0121A1C);
            // rooms is non-null here because list() is empty without it and the loop would not
            // run.
            boolean mine = LobbyClient.rooms.myRoom() == s.id();
            g.m_280056_(this.f_96547_, (s.locked() ? "⚿ " : "") + s.name() + (mine ? " ★" : ""),
                    px + 12, y + 3, 0xFFE6F1F0, false);
            g.m_280614_(this.f_96547_,
                    Component.m_237115_("lobby.rkdcommand.mode." + s.mode()).m_130946_(" · " + s.host()),
                    px + 12, y + 12, 0xFF8FA5A3, false);
            String ppl = s.players() + "/" + s.max();
            Component st = Component.m_237115_("lobby.rkdcommand.state." + s.state());
            // The count turns red once players reach max, the same case in which join is inactive.
            g.m_280056_(this.f_96547_, ppl, px + pw - 120, y + 3,
                    s.players() >= s.max() ? 0xFFFF5A52 : 0xFF6CE58A, false);
            g.m_280614_(this.f_96547_, st, px + pw - 12 - this.f_96547_.m_92852_(st), y + 3,
                    s.state().equals("running") ? 0xFFFFD34D : 0xFF2EC4B6, false);
            if (s.mode().startsWith("td")) {
                Component mp = Component.m_237115_("td.rkdcommand.map." + s.map())
                        .m_130946_(" · ").m_7220_(Component.m_237115_("td.rkdcommand.set." + s.towers()));
                g.m_280614_(this.f_96547_, mp, px + pw - 12 - this.f_96547_.m_92852_(mp),
                        y + 12, 0xFF8FA5A3, false);
            }
            if (hov) {
                tip = new ArrayList<>();
                tip.add(Component.m_237113_(s.name()));
                tip.add(Component.m_237115_("lobby.rkdcommand.mode." + s.mode()));
                tip.add(Component.m_237110_("lobby.rkdcommand.host", s.host()));
                if (s.mode().startsWith("td")) {
                    tip.add(Component.m_237115_("td.rkdcommand.map." + s.map()));
                    tip.add(Component.m_237115_("td.rkdcommand.set." + s.towers()));
                    tip.add(Component.m_237115_("td.rkdcommand.difficulty." + s.difficulty()));
                }
                tip.add(Component.m_237110_("lobby.rkdcommand.players", s.players(), s.max()));
                if (s.locked()) tip.add(Component.m_237115_("lobby.rkdcommand.locked"));
            }
        }
        super.m_88315_(g, mx, my, pt);
        if (tip != null) RkdUi.tooltip(g, tip, mx, my);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!creating) {
            int ly = py + 42, lh = ph - 42 - 32;
            if (RkdUi.in(mx, my, px + 8, ly, pw - 16, lh)) {
                // Row index is the offset into the list area divided by 22 plus scroll; a click 50
                // px below ly with scroll 2 gives row 4.
                int i = scroll + (int) ((my - ly) / 22);
                if (i < list().size()) {
                    // A left click on the row that is already selected sends JOIN, so clicking a
                    // row twice joins it; the click is consumed either way.
                    if (i == selected && button == 0) join();
                    selected = i;
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Moves one row per wheel event whatever the delta size, with a positive delta scrolling
        // up; m_88315_ bounds the result on the next frame.
        scroll -= (int) Math.signum(delta);
        return true;
    }

    @Override
    public void m_7861_() {
        LobbyNet.toServer(LobbyNet.Kind.CLOSE, 0, "", "");
    }

    @Override
    public boolean m_7043_() { return false; }
}
