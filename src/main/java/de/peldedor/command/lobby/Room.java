package de.peldedor.command.lobby;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One lobby room: settings, members, chat. Pure state; the {@link RoomBook}
 * owns the lifecycle.
 */
public final class Room {
    /** What the room starts. */
    public enum Mode {
        TD_COOP(true, 8, false),
        TD_SOLO(true, 1, false),
        TD_ENDLESS(true, 8, false),
        BATTLE_TDM(false, 16, true),
        BATTLE_CONQUEST(false, 16, true),
        BATTLE_BASES(false, 16, true);

        public final boolean td;
        public final int maxPlayers;
        /** Members are split into two teams. */
        public final boolean teams;

        Mode(final boolean td, final int maxPlayers, final boolean teams) {
            this.td = td;
            this.maxPlayers = maxPlayers;
            this.teams = teams;
        }

        /**
         * The id is the lower-case constant name. parse matches it exactly, so "battle_tdm" works
         * but "BATTLE_TDM" falls back.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Unknown or null ids fall back to TD_COOP instead of failing.
         */
        public static Mode parse(final String s) {
            for (final Mode m : values()) if (m.id().equals(s)) return m;
            return TD_COOP;
        }
    }

    public enum State { WAITING, STARTING, RUNNING }

    public static final class Member {
        public final UUID id;
        public String name;
        /** 0/1 = battle teams; ignored by non-team modes. */
        public int team;
        public boolean ready;
        public boolean online = true;
        /**
         * Counts ticks since going offline. RoomBook resets it to 0 on rejoin or on an
         * online/offline change.
         */
        public int offlineTicks;

        Member(final UUID id, final String name) {
            this.id = id;
            this.name = name;
        }
    }

    public final int id;
    public String name;
    public UUID host;
    public Mode mode;
    /** Mode settings as strings. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public int maxPlayers;
    /** Empty = no password. Invited players can join regardless. */
    public String password = "";
    /** Private rooms admit invited players only. */
    public boolean isPublic = true;
    public final Map<UUID, Member> members = new LinkedHashMap<>();
    public State state = State.WAITING;
    /** Id of the running game, -1 when none. */
    public int gameId = -1;
    public final Deque<String> chat = new ArrayDeque<>();
    /** Players who were invited and may join even when locked/private. */
    public final Set<UUID> invited = new HashSet<>();
    /** Result of the last run. */
    public String lastResult = "";
    /** Bumped on every room-relevant change. */
    public int version;

    Room(final int id, final String name, final UUID host, final Mode mode) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.mode = mode;
        // Starts at the mode's cap. RoomBook.settings may lower it.
        this.maxPlayers = mode.maxPlayers;
    }

    public boolean locked() {
        // Locked is derived from the password and is not stored separately.
        return !password.isEmpty();
    }

    public int onlineCount() {
        int n = 0;
        for (final Member m : members.values()) if (m.online) n++;
        return n;
    }

    public boolean allReady() {
        // The host and offline members never block. A room with only the host, or with no members,
        // counts as all ready.
        for (final Member m : members.values()) if (m.online && !m.ready && !m.id.equals(host)) return false;
        return true;
    }

    public void say(final String line) {
        chat.addLast(line);
        while (chat.size() > 40) chat.removeFirst();
        version++;
    }

    public String setting(final String key, final String def) {
        return settings.getOrDefault(key, def);
    }
}
