package de.peldedor.command.td.mc;

import de.peldedor.command.td.TdGame;

import net.minecraft.server.level.ServerPlayer;

/**
 * Schmaler Zugriff auf Tower-Defense-Sessions von außerhalb des Pakets.
 */
public final class TdSessionAccess {
    private TdSessionAccess() {}

    /** Session des Spielers laut TdManager. */
    public static Object of(TdManager m, ServerPlayer p) {
        // The session is looked up by the player's id and may be whatever sessionOf returns,
        // including no session.
        return m.sessionOf(p.m_20148_());
    }

    public static boolean running(Object session) {
        // Every Object parameter in this class must be a TdSession, or the cast throws
        // ClassCastException.
        return ((TdSession) session).state == TdSession.State.RUNNING;
    }

    public static TdGame game(Object session) {
        return ((TdSession) session).game;
    }

    /** {fx0, fz0, parcel} der Session. */
    public static int[] origin(Object session) {
        TdSession s = (TdSession) session;

        // A new array is built on each call, in the order fx0, fz0, parcel.
        return new int[]{s.fx0, s.fz0, s.parcel};
    }

    public static void action(Object session, ServerPlayer p, TdNet.Action a) {
        ((TdSession) session).action(p, a);
    }

    /** Partie über den TdManager beenden. */
    public static void finish(TdManager m, Object session) {
        m.finish((TdSession) session);
    }
}
