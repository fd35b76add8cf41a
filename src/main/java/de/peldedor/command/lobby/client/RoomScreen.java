/*
 * Client screen for one lobby room, drawn entirely from the shared LobbyClient.room view, with a
 * settings grid on the left, the member list and chat on the right, and action buttons along the
 * bottom. Every user action only sends a LobbyNet request to the server and never edits the view
 * locally, so changes appear once a new view arrives. m_7856_ builds all widgets from the current
 * view and stores a structural key. refresh rebuilds only when that key changes, while the
 * per-call update in m_86600_ and m_88315_ read ready, online, chat and state live.
 */
package de.peldedor.command.lobby.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.lobby.LobbyManager;
import de.peldedor.command.lobby.LobbyNet;
import de.peldedor.command.lobby.Room;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.TdRules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** Raumansicht: Einstellungen (Host), Spielerliste, Chat, Bereitschaft/Start. */
public class RoomScreen extends Screen {
    /**
     * Panel rectangle, recomputed on each build: width capped at 520 and height at 300, both kept
     * 12 px inside the window, and centred.
     */
    private int px, py, pw, ph;
    private EditBox chat, invite, password;
    private Button ready, start;

    public RoomScreen() {
        super(Component.m_237115_("lobby.rkdcommand.room"));
    }

    LobbyNet.RoomView v() { return LobbyClient.room; }
    Room.Mode mode() { return Room.Mode.parse(v().mode()); }
    Map<String, String> settings() { return LobbyManager.decode(v().settings()); }

    @Override
    protected void m_7856_() {
        // Example: a 400 px wide window gives pw 388, px 6, a column width of (388-24)/2 = 182 and
        // a setting button width of (182-4)/2 = 89.
        pw = Math.min(520, f_96543_ - 12);
        ph = Math.min(300, f_96544_ - 12);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // Without a room only the geometry is set; m_86600_ then switches back to the browser
        // screen.
        if (v() == null) return;
        // Building can run again through refresh, so the parallel tooltip and rectangle lists are
        // emptied first to keep their indexes matched with the new buttons.
        settingTips.clear();
        settingRects.clear();

        boolean host = LobbyClient.amHost();
        boolean waiting = v().state().equals("waiting");

        // linke Spalte: Einstellungen
        int colW = (pw - 24) / 2;
        int x0 = px + 8, y = py + 24;
        int bw = (colW - 4) / 2;

        Map<String, String> s = settings();
        Room.Mode mode = mode();

        // Each row is a key and the current value; keys with a leading underscore are room fields,
        // the rest come from the encoded settings map, with the same fallbacks the preview uses.
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"_mode", mode.id()});
        if (mode.td) {
            rows.add(new String[]{"map", s.getOrDefault("map", "klassisch")});
            rows.add(new String[]{"towers", s.getOrDefault("towers", "classic")});
            rows.add(new String[]{"difficulty", s.getOrDefault("difficulty", "normal")});
            rows.add(new String[]{"waves", s.getOrDefault("waves", "0")});
            rows.add(new String[]{"gold", s.getOrDefault("gold", "shared")});
            rows.add(new String[]{"auto", s.getOrDefault("auto", "auto")});
            rows.add(new String[]{"fair", s.getOrDefault("fair", "false")});
            rows.add(new String[]{"meta", s.getOrDefault("meta", "true")});
        }
        rows.add(new String[]{"_max", String.valueOf(v().max())});
        rows.add(new String[]{"_public", String.valueOf(v().isPublic())});

        for (int i = 0; i < rows.size(); i++) {
            String key = rows.get(i)[0], val = rows.get(i)[1];
            // Rows fill a two-column grid: index i goes to column i % 2 and grid row i / 2, 20 px
            // apart.
            int bx = x0 + (i % 2) * (bw + 4), by = y + (i / 2) * 20;
            Component label = Component.m_237115_("lobby.rkdcommand.set." + key)
                    .m_130946_(": ").m_7220_(valueText(key, val));
            Button b = this.m_142416_(RkdUi.button(label, bx, by, bw, 18,
                    btn -> cycle(key, val, 0)));
            // Setting buttons show their values to everyone, but f_93623_ is true only for the
            // host while the room is waiting.
            b.f_93623_ = host && waiting;
            settingRects.add(new int[]{bx, by, bw, 18});
            // Tooltip: Name der Einstellung und Erklärung
            settingTips.add(new Component[]{
                    Component.m_237115_("lobby.rkdcommand.set." + key),
                    Component.m_237115_("lobby.rkdcommand.tip." + key)});
        }
        // Height of the grid rounded up; with the 11 tower-defence rows this is 6 grid rows, or
        // 120 px.
        int afterRows = y + ((rows.size() + 1) / 2) * 20;

        // Passwort setzen (nur Host, vor Start)
        if (host && waiting) {
            password = new EditBox(this.f_96547_, x0, afterRows + 2, colW, 16,
                    Component.m_237115_("lobby.rkdcommand.password"));
            password.m_257771_(Component.m_237115_("lobby.rkdcommand.password_set"));
            password.m_94199_(32);
            password.m_94151_(t -> {});
            this.m_142416_(password);
            this.m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.password_apply"),
                    x0 + colW - 60, afterRows + 2, 60, 16, b -> send(settings(), null, null, password.m_94155_())));
            // Narrowed to colW - 64 so the 60 px apply button fits at the right with a 4 px gap.
            password.m_93674_(colW - 64);
        }

        // rechte Spalte: Mitglieder
        int rx = px + 16 + colW, my = py + 24, i = 0;
        for (LobbyNet.MemberView m : v().members()) {
            int ry = my + i * 18;
            // The host gets two buttons beside every other member, sending HOST and KICK requests
            // with that member's uuid.
            if (host && !m.uuid().equals(v().you())) {
                this.m_142416_(RkdUi.button(Component.m_237113_("\u2605"), rx + colW - 40, ry, 18, 16,
                        b -> LobbyNet.toServer(LobbyNet.Kind.HOST, 0, m.uuid(), "")));
                this.m_142416_(RkdUi.button(Component.m_237113_("\u2716"), rx + colW - 20, ry, 18, 16,
                        b -> LobbyNet.toServer(LobbyNet.Kind.KICK, 0, m.uuid(), "")));
            }
            if (mode.teams && m.uuid().equals(v().you()) && waiting) {
                this.m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.switch_team"),
                        rx + colW - 84, ry, 42, 16,
                        b -> LobbyNet.toServer(LobbyNet.Kind.TEAM, 0, String.valueOf(1 - m.team()), "")));
            }
            i++;
        }

        // Chat
        chat = new EditBox(this.f_96547_, px + 16 + colW, py + ph - 26 - 18, colW, 16,
                Component.m_237115_("lobby.rkdcommand.chat"));
        chat.m_257771_(Component.m_237115_("lobby.rkdcommand.chat_hint"));
        chat.m_94199_(200);
        this.m_142416_(chat);

        int by = py + ph - 24;
        ready = this.m_142416_(RkdUi.button(Component.m_237119_(), px + 8, by, 80, 18,
                b -> {
                    // Reads the ready flag at click time and asks for the opposite value, so the
                    // button toggles.
                    boolean r = me() != null && me().ready();
                    LobbyNet.toServer(LobbyNet.Kind.READY, 0, r ? "0" : "1", "");
                }));
        start = this.m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.start"),
                px + 8 + 84, by, 90, 18,
                b -> LobbyNet.toServer(LobbyNet.Kind.START, 0, m_96638_() || allReady() ? "force" : "", "")));
        // Only the host sees the start button; whether it is clickable is updated in m_86600_.
        start.f_93624_ = host;

        invite = new EditBox(this.f_96547_, px + 186, by + 1, 90, 16,
                Component.m_237115_("lobby.rkdcommand.invite_name"));
        invite.m_257771_(Component.m_237115_("lobby.rkdcommand.invite_name"));
        this.m_142416_(invite);
        this.m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.invite_btn"),
                px + 280, by, 60, 18, b -> {
                    // Blank names are not sent, but the field is cleared either way.
                    if (!invite.m_94155_().isBlank())
                        LobbyNet.toServer(LobbyNet.Kind.INVITE, 0, invite.m_94155_(), "");
                    invite.m_94144_("");
                }));
        this.m_142416_(RkdUi.button(Component.m_237115_("lobby.rkdcommand.leave"),
                px + pw - 168, by, 78, 18, b -> {
                    LobbyNet.toServer(LobbyNet.Kind.LEAVE, 0, "", "");
                    // Switches screens right after sending LEAVE without waiting for a server
                    // reply.
                    f_96541_.m_91152_(new LobbyBrowserScreen());
                }));
        this.m_142416_(RkdUi.button(Component.m_237115_("gui.done"),
                px + pw - 86, by, 78, 18, b -> m_7379_()));
        builtVersion = v().hashCode();
        // Stored so refresh can tell whether a rebuild is needed.
        builtKey = key();
    }

    /**
     * Concatenates only the fields that change the widget layout or button actions; ready, online,
     * chat and result are left out because they are drawn live.
     */
    private String key() {
        LobbyNet.RoomView v = v();
        StringBuilder sb = new StringBuilder(v.mode() + v.settings() + v.host()
                + v.state() + v.max() + v.isPublic());
        for (LobbyNet.MemberView m : v.members())
            sb.append(m.uuid()).append(m.team());
        return sb.toString();
    }

    /** Baut die Ansicht neu, wenn sich die Struktur des Raums geändert hat. */
    void refresh() {
        if (v() == null) return;
        // Rebuilds through m_169413_ and m_7856_; the chat text is saved before and put back
        // after, since building creates a fresh chat box.
        if (!key().equals(builtKey)) {
            // Struktur hat sich geändert → neu bauen (Chat-Text erhalten)
            String c = chat == null ? "" : chat.m_94155_();
            m_169413_();
            m_7856_();
            if (chat != null) chat.m_94144_(c);
        }
    }

    private int builtVersion = -1;
    private String builtKey = "";

    /**
     * Returns null when the own uuid is not among the members.
     */
    LobbyNet.MemberView me() {
        for (LobbyNet.MemberView m : v().members())
            if (m.uuid().equals(v().you())) return m;
        return null;
    }

    /**
     * Offline members and the host are skipped, so an empty room or one with only the host counts
     * as all ready.
     */
    boolean allReady() {
        for (LobbyNet.MemberView m : v().members())
            if (m.online() && !m.ready() && !m.uuid().equals(v().host())) return false;
        return true;
    }

    Component valueText(String key, String val) {
        MutableComponent component = switch (key) {
            case "_mode" -> Component.m_237115_("lobby.rkdcommand.mode." + val);
            case "map" -> Component.m_237115_("td.rkdcommand.map." + val);
            case "towers" -> Component.m_237115_("td.rkdcommand.set." + val);
            case "difficulty" -> Component.m_237115_("td.rkdcommand.difficulty." + val);
            // A wave count of 0 shows the localized preset label instead of the number.
            case "waves" -> Component.m_237113_(val.equals("0") ? Component.m_237115_("lobby.rkdcommand.preset").getString() : val);
            case "gold" -> Component.m_237115_("td.rkdcommand.gold." + val);
            case "auto" -> Component.m_237115_("lobby.rkdcommand.auto." + val);
            // Any value other than "true" shows as off.
            case "fair", "meta", "_public" -> Component.m_237115_(
                    val.equals("true") ? "options.on" : "options.off");
            // Also covers _max, which is shown as the plain number.
            default -> Component.m_237113_(val);
        };
        return component;
    }

    /** Zyklisch durch die Werte der jeweiligen Einstellung schalten. */
    void cycle(String key, String val, int button) {
        Map<String, String> s = new LinkedHashMap<>(settings());
        // Picks the element after val and wraps: difficulty "hard" at index 2 gives "nightmare",
        // "endless" at index 4 gives (4+1+5)%5 = 0, "easy"; a value not in the list gives indexOf
        // -1, so the first element.
        Function<List<String>, String> next = l ->
                l.get((l.indexOf(val) + 1 + l.size()) % l.size());
        String mode = null, max = null;
        switch (key) {
            case "_mode" -> {
                List<String> l = new ArrayList<>();
                for (Room.Mode m : Room.Mode.values()) l.add(m.id());
                mode = next.apply(l);
                // Sent without difficulty, so the server gives the new mode's default.
                s.remove("difficulty");
            }
            case "map" -> s.put(key, next.apply(new ArrayList<>(TdData.builtin().maps.keySet())));
            case "towers" -> s.put(key, next.apply(new ArrayList<>(TdData.builtin().sets.keySet())));
            case "difficulty" -> s.put(key, next.apply(List.of("easy", "normal", "hard", "nightmare", "endless")));
            case "waves" -> s.put(key, next.apply(List.of("0", "10", "20", "30", "40", "50", "60", "80")));
            case "gold" -> s.put(key, next.apply(List.of("shared", "player")));
            case "auto" -> s.put(key, next.apply(List.of("auto", "on", "off")));
            case "fair", "meta" -> s.put(key, val.equals("true") ? "false" : "true");
            // Player counts above the current mode's maxPlayers are dropped, e.g. a limit of 4
            // cycles through 1, 2, 3, 4.
            case "_max" -> max = next.apply(List.of("1", "2", "3", "4", "6", "8", "12", "16").stream()
                    .filter(n -> Integer.parseInt(n) <= mode().maxPlayers).toList());
            case "_public" -> s.put("_public", val.equals("true") ? "false" : "true");
            default -> {}
        }
        send(s, mode, max, null);
    }

    void send(Map<String, String> s, String mode, String max, String pw) {
        Map<String, String> m = new LinkedHashMap<>(s);
        // _mode and _max are always overwritten here, taking the view's values unless cycle
        // supplied new ones.
        m.put("_mode", mode != null ? mode : v().mode());
        m.put("_max", max != null ? max : String.valueOf(v().max()));
        // _public is filled from the view only when the caller's map does not already carry a
        // toggled value.
        if (!m.containsKey("_public")) m.put("_public", String.valueOf(v().isPublic()));
        if (pw != null) m.put("_pw", pw);
        LobbyNet.toServer(LobbyNet.Kind.SETTINGS, 0, LobbyManager.encode(m), "");
    }

    @Override
    public void m_86600_() {
        // Leaves for the browser as soon as the room view is gone, for example after leaving or
        // being removed.
        if (v() == null) { f_96541_.m_91152_(new LobbyBrowserScreen()); return; }
        LobbyNet.MemberView me = me();
        boolean r = me != null && me.ready();
        ready.m_93666_(Component.m_237115_(r ? "lobby.rkdcommand.ready_on" : "lobby.rkdcommand.ready_off"));
        // Only the RkdUi.Flat subclass has an accent colour, so other button types just get the
        // new label.
        if (ready instanceof RkdUi.Flat f) f.accent = r ? 0xFF6CE58A : 0xFF2EC4B6;

        boolean waiting = v().state().equals("waiting");
        ready.f_93623_ = waiting;
        start.f_93623_ = waiting;
        // The label reads start when everyone is ready and start_force otherwise.
        start.m_93666_(Component.m_237115_(allReady() ? "lobby.rkdcommand.start" : "lobby.rkdcommand.start_force"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        if (v() == null) return;
        RkdUi.card(g, px, py, pw, ph, Component.m_237113_(v().name()).m_130946_("  \u00b7  ")
                .m_7220_(Component.m_237115_("lobby.rkdcommand.mode." + v().mode())));
        Component st = Component.m_237115_("lobby.rkdcommand.state." + v().state());
        // Right-aligned: x is the panel's right edge minus 8 minus the text width.
        g.m_280614_(this.f_96547_, st, px + pw - 8 - this.f_96547_.m_92852_(st), py + 6,
                v().state().equals("running") ? 0xFFFFD34D : 0xFF2EC4B6, false);

        int colW = (pw - 24) / 2;
        int rx = px + 16 + colW;

        // Karten-Vorschau unter den Einstellungen
        Room.Mode mode = mode();
        if (mode.td) {
            // Matches the 11 tower-defence setting rows so the preview starts under the grid at py
            // + 24 + 120, plus 22 when the password row is shown.
            int rows = 11;
            int previewY = py + 24 + ((rows + 1) / 2) * 20
                    + (LobbyClient.amHost() && v().state().equals("waiting") ? 22 : 2);
            // Leaves 12 px for the last-result line when there is one; the preview is skipped when
            // less than 31 px remain.
            int previewH = py + ph - 30 - previewY - (v().lastResult().isEmpty() ? 0 : 12);
            if (previewH > 30) try {
                Map<String, String> s = settings();
                // The preview depends only on the chosen map and the member count (at least 1);
                // difficulty is fixed to NORMAL.
                TdRules r = TdRules.preset(TdRules.Difficulty.NORMAL);
                r.map = s.getOrDefault("map", "klassisch");
                r.players = Math.max(1, v().members().size());
                TdField f = r.field();
                RkdUi.panel(g, px + 8, previewY, colW, previewH);
                List<FormattedCharSequence> desc = this.f_96547_.m_92923_(
                        Component.m_237115_("td.rkdcommand.map." + r.map + ".desc"), colW - 8);
                int dy = previewY + 3;
                // At most two wrapped description lines are drawn above the field.
                for (int i = 0; i < Math.min(2, desc.size()); i++, dy += 10)
                    g.m_280649_(this.f_96547_, desc.get(i), px + 12, dy, 0xFF8FA5A3, false);
                RkdUi.drawField(g, f, px + 10, dy + 1, colW - 4, previewY + previewH - dy - 3);
            } catch (RuntimeException ignored) { }
        }

        // Spielerliste
        int y = py + 24;
        for (LobbyNet.MemberView m : v().members()) {
            g.m_280509_(rx, y, rx + colW, y + 16, 0xA0121A1C);
            String crown = m.uuid().equals(v().host()) ? "\u2605 " : "";
            int col = m.online() ? 0xFFE6F1F0 : 0xFF8FA5A3;
            g.m_280056_(this.f_96547_, crown + m.name(), rx + 4, y + 4, col, false);
            int nx = rx + 8 + this.f_96547_.m_92895_(crown + m.name());
            if (!m.title().isEmpty())
                g.m_280614_(this.f_96547_, Component.m_237115_("meta.rkdcommand.perk." + m.title()),
                        nx, y + 4, 0xFFC9A6FF, false);
            if (mode.teams) {
                Component t = Component.m_237115_("team.rkdcommand." + m.team());
                g.m_280614_(this.f_96547_, t, rx + colW - 130 - this.f_96547_.m_92852_(t), y + 4,
                        m.team() == 0 ? 0xFFFF6B6B : 0xFF6B9BFF, false);
            }
            // The host always shows a check mark, but its colour follows the ready flag only.
            g.m_280056_(this.f_96547_, m.ready() || m.uuid().equals(v().host()) ? "\u2714" : "\u2026",
                    rx + colW - 50, y + 4, m.ready() ? 0xFF6CE58A : 0xFF8FA5A3, false);
            y += 18;
        }

        // Chat
        int chatTop = y + 6, chatBottom = py + ph - 46;
        RkdUi.panel(g, rx, chatTop, colW, chatBottom - chatTop);
        List<String> lines = v().chat();
        // Shows only the newest lines that fit 10 px each: a chat area 84 px high fits (84-4)/10 =
        // 8 lines, so with 20 lines drawing starts at index 12.
        int maxLines = (chatBottom - chatTop - 4) / 10, from = Math.max(0, lines.size() - maxLines), cy = chatTop + 3;
        for (int i = from; i < lines.size(); i++, cy += 10)
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(lines.get(i), colW - 8), rx + 4, cy, 0xFFE6F1F0, false);

        // letztes Ergebnis
        if (!v().lastResult().isEmpty()) {
            Component res = resultText(v().lastResult());
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(res.getString(), (pw - 24) / 2),
                    px + 8, py + ph - 38, 0xFFFFD34D, false);
        }
        super.m_88315_(g, mx, my, pt);
        // Tooltip zuletzt, damit er über den Einstellungen liegt:
        for (int i = 0; i < settingRects.size(); i++) {
            int[] r = settingRects.get(i);
            // settingRects and settingTips are filled together in m_7856_, so index i pairs a
            // button area with its tooltip.
            if (RkdUi.in(mx, my, r[0], r[1], r[2], r[3]))
                RkdUi.tooltip(g, List.of(settingTips.get(i)), mx, my);
        }
    }

    /**
     * Expects td|won-or-other|then four values|difficulty; the third field shows as an infinity
     * sign when it is 0, and anything with fewer than 7 parts or not starting with td gets the
     * generic text.
     */
    static Component resultText(String r) {
        String[] p = r.split("\\|");
        if (p.length >= 7 && p[0].equals("td"))
            return Component.m_237110_(p[1].equals("won") ? "lobby.rkdcommand.result_won" : "lobby.rkdcommand.result_lost",
                    new Object[]{p[2], p[3].equals("0") ? "\u221e" : p[3], p[4], p[5],
                    Component.m_237115_("td.rkdcommand.difficulty." + p[6])});
        return Component.m_237115_("lobby.rkdcommand.result_other");
    }

    private final List<Component[]> settingTips = new ArrayList<>();
    private final List<int[]> settingRects = new ArrayList<>();

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Sends chat only when the chat box has focus and holds non-blank text for one of the two
        // handled key codes; the key is then consumed and the box emptied.
        if ((key == 257 || key == 335) && chat != null && chat.m_93696_() && !chat.m_94155_().isBlank()) {
            LobbyNet.toServer(LobbyNet.Kind.CHAT, 0, chat.m_94155_(), "");
            chat.m_94144_("");
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() { return false; }
}
