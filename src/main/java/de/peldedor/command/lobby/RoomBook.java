/*
 * Keeps every lobby room keyed by id and seats each player in at most one room: create, and a join
 * into a new room, both call leave first. Each mutation returns null on success or a short reason
 * key, and calls changed so both the room's and the book's version counters move. A room goes from
 * WAITING to STARTING via start, to RUNNING via running, and back to WAITING via ended. tick
 * sweeps long-offline members only from WAITING rooms, and a room is removed once its last member
 * leaves.
 */
package de.peldedor.command.lobby;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Authoritative lobby state: rooms + who sits where.
 */
public final class RoomBook {
    /** Players offline this many ticks (≈5 min) lose their seat. */
    public static final int OFFLINE_KEEP = 6000;

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /**
     * Ids start at 1 and are never reused, even after a room dissolves.
     */
    private int nextId = 1;
    /** Any change marker for cheap "did anything move" polling. */
    public int version;

    public Collection<Room> rooms() {
        return rooms.values();
    }

    public Room room(final int id) {
        return rooms.get(id);
    }

    public Room roomOf(final UUID player) {
        // Linear scan over all rooms; the first room containing the player wins, which is the only
        // one while the one-seat rule holds.
        for (final Room r : rooms.values()) if (r.members.containsKey(player)) return r;
        return null;
    }

    private void changed(final Room r) {
        r.version++;
        version++;
    }

    /** Open a room; the creator becomes host and sits (not ready). */
    public Room create(final UUID host, final String hostName, final String name, final Room.Mode mode) {
        // If the creator hosted another room, leaving it hands that host role on or dissolves the
        // room.
        leave(host); // one seat at a time
        // A null or blank name falls back to the host's name; otherwise the name is trimmed.
        final Room r = new Room(nextId++, name == null || name.isBlank() ? hostName : name.trim(), host, mode);
        final Room.Member m = new Room.Member(host, hostName);
        r.members.put(host, m);
        rooms.put(r.id, r);
        r.say("» " + hostName);
        changed(r);
        return r;
    }

    /** @return null on success or a reason key */
    public String join(final UUID player, final String name, final int roomId, final String password) {
        final Room r = rooms.get(roomId);
        if (r == null) return "no_room";
        // An existing member rejoining is just marked online again, skipping the password,
        // capacity and privacy checks.
        if (r.members.containsKey(player)) {
            final Room.Member m = r.members.get(player);
            m.online = true;
            m.offlineTicks = 0;
            changed(r);
            return null;
        }
        // Checks run in the order password, capacity, privacy, so a full locked room reports
        // password first; an invitation bypasses password and privacy but not capacity.
        if (r.locked() && !r.password.equals(password) && !r.invited.contains(player)) return "password";
        if (r.members.size() >= r.maxPlayers) return "full";
        if (!r.isPublic && !r.invited.contains(player)) return "private";
        leave(player);
        final Room.Member m = new Room.Member(player, name);
        m.team = smallestTeam(r);
        r.members.put(player, m);
        // The invitation is consumed on entry, so leaving and returning to a locked or private
        // room needs a new invite.
        r.invited.remove(player);
        r.say("» " + name);
        changed(r);
        return null;
    }

    private int smallestTeam(final Room r) {
        if (!r.mode.teams) return 0;
        final int[] n = new int[2];
        // Team values are clamped to 0 or 1 while counting, and ties go to team 0: with counts 2
        // and 2 the newcomer joins team 0, and with 3 and 2 it joins team 1.
        for (final Room.Member m : r.members.values()) n[Math.max(0, Math.min(1, m.team))]++;
        return n[0] <= n[1] ? 0 : 1;
    }

    /** @return null on success or a reason key */
    public String leave(final UUID player) {
        final Room r = roomOf(player);
        if (r == null) return "not_in_room";
        final Room.Member m = r.members.remove(player);
        r.say("« " + m.name);
        if (r.members.isEmpty()) {
            rooms.remove(r.id);
            version++;
            return null; // nobody left — the room dissolves
        }
        if (player.equals(r.host)) {
            Room.Member next = null;
            // The new host is the first online member in seat order, or the first member at all
            // when everyone is offline.
            for (final Room.Member x : r.members.values()) if (x.online && next == null) next = x;
            if (next == null) next = r.members.values().iterator().next();
            r.host = next.id;
            r.say("★ " + next.name);
        }
        changed(r);
        return null;
    }

    /** @return null on success or a reason key */
    public String setReady(final UUID player, final boolean ready) {
        final Room r = roomOf(player);
        if (r == null) return "not_in_room";
        r.members.get(player).ready = ready;
        changed(r);
        return null;
    }

    public String setTeam(final UUID player, final int team) {
        final Room r = roomOf(player);
        if (r == null) return "not_in_room";
        if (!r.mode.teams) return "no_teams";
        if (r.state != Room.State.WAITING) return "running";
        r.members.get(player).team = Math.max(0, Math.min(1, team));
        changed(r);
        return null;
    }

    /** Host-only settings patch; validated here, the client only proposes. */
    public String settings(final UUID player, final Room.Mode mode, final Map<String, String> settings,
                           final int maxPlayers, final String password, final boolean isPublic,
                           final String name) {
        final Room r = roomOf(player);
        if (r == null) return "not_in_room";
        if (!player.equals(r.host)) return "not_host";
        if (r.state != Room.State.WAITING) return "running";
        if (mode != null && mode != r.mode) {
            r.mode = mode;
            for (final Room.Member m : r.members.values()) m.ready = false; // a mode swap voids all readiness
        }
        if (settings != null) {
            r.settings.clear();
            r.settings.putAll(settings);
        }
        // A maxPlayers of zero or less means the mode's maximum; the value is then capped at that
        // maximum and raised to at least the member count and 1. Example: mode max 16, 10 members,
        // request 4 gives max(10, min(16, 4)) = 10.
        r.maxPlayers = Math.max(Math.max(1, r.members.size()),
            Math.min(r.mode.maxPlayers, maxPlayers <= 0 ? r.mode.maxPlayers : maxPlayers));
        // Password and name are cut to 32 characters; a null password keeps the old one, while an
        // empty one removes the lock.
        if (password != null) r.password = password.length() > 32 ? password.substring(0, 32) : password;
        r.isPublic = isPublic;
        if (name != null && !name.isBlank()) r.name = name.length() > 32 ? name.substring(0, 32) : name;
        changed(r);
        return null;
    }

    public String kick(final UUID host, final UUID target) {
        final Room r = roomOf(host);
        if (r == null) return "not_in_room";
        if (!host.equals(r.host)) return "not_host";
        // The host cannot kick themselves, and a target not seated in this room gives no_player.
        if (host.equals(target) || !r.members.containsKey(target)) return "no_player";
        final Room.Member m = r.members.remove(target);
        r.say("✖ " + m.name);
        changed(r);
        return null;
    }

    public String transferHost(final UUID host, final UUID target) {
        final Room r = roomOf(host);
        if (r == null) return "not_in_room";
        if (!host.equals(r.host)) return "not_host";
        if (!r.members.containsKey(target)) return "no_player";
        r.host = target;
        r.say("★ " + r.members.get(target).name);
        changed(r);
        return null;
    }

    public String invite(final UUID host, final UUID target) {
        final Room r = roomOf(host);
        if (r == null) return "not_in_room";
        if (r.members.containsKey(target)) return "already_member";
        r.invited.add(target);
        changed(r);
        return null;
    }

    /** Host launches; the room moves to STARTING until {@link #running} is called. */
    public String start(final UUID host, final boolean force) {
        final Room r = roomOf(host);
        if (r == null) return "not_in_room";
        if (!host.equals(r.host)) return "not_host";
        if (r.state != Room.State.WAITING) return "running";
        // force skips the readiness and two-team checks, but not the host and WAITING
        // requirements.
        if (!force && !r.allReady()) return "not_ready";
        if (r.mode.teams) {
            final boolean[] has = new boolean[2];
            // Only online members count toward whether a team is populated.
            for (final Room.Member m : r.members.values()) if (m.online) has[Math.max(0, Math.min(1, m.team))] = true;
            if (!force && (!has[0] || !has[1])) return "teams";
        }
        r.state = Room.State.STARTING;
        changed(r);
        return null;
    }

    public void running(final Room r, final int gameId) {
        r.state = Room.State.RUNNING;
        r.gameId = gameId;
        changed(r);
    }

    /** The run is over; the room lives on. */
    public void ended(final Room r, final String result) {
        r.state = Room.State.WAITING;
        r.gameId = -1;
        if (result != null) r.lastResult = result;
        for (final Room.Member m : r.members.values()) m.ready = false; // everyone re-declares
        changed(r);
    }

    /** Marks a member on- or offline; offline members expire after {@link #OFFLINE_KEEP} ticks. */
    public void online(final UUID player, final boolean online) {
        final Room r = roomOf(player);
        if (r == null) return;
        final Room.Member m = r.members.get(player);
        m.online = online;
        // offlineTicks restarts at zero on every status change, so the expiry countdown begins
        // anew each time a member goes offline.
        m.offlineTicks = 0;
        changed(r);
    }

    /** @return ids removed by the offline sweep (host transfer already done) */
    public List<UUID> tick() {
        final List<UUID> dropped = new ArrayList<>();
        // Iterates over copies and defers the leave calls, because leave mutates members and may
        // remove the room.
        for (final Room r : new ArrayList<>(rooms.values())) {
            if (r.state != Room.State.WAITING) continue; // no sweep mid-run
            for (final Room.Member m : new ArrayList<>(r.members.values())) {
                // The counter advances only for offline members of waiting rooms. A member is
                // dropped on the first sweep that pushes its count past OFFLINE_KEEP, which is the
                // 6001st such tick.
                if (m.online || ++m.offlineTicks <= OFFLINE_KEEP) continue;
                dropped.add(m.id);
            }
        }
        for (final UUID u : dropped) leave(u);
        return dropped;
    }
}
