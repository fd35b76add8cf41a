/*
 * Holds the tower defense settings as static ConfigOption fields, which stay null until register
 * runs with a PeldedorConfig. Callers such as TdCommands read them through get(), so register must
 * run first. Server options cover start permission, game limits, gold, autostart, meta progression
 * and the console item; client options cover the minimap, ground overlay and HUD scale.
 */
package de.peldedor.command.td.mc;

import de.peldedor.core.config.ConfigOption;
import de.peldedor.core.config.PeldedorConfig;

/**
 * Einstellungen des RKD | Settings of [RKD].
 */
public final class TdConfig {
    private TdConfig() {}

    /**
     * TdCommands.mayStart reads Permission. Level-2 sources and the singleplayer owner pass before
     * this value is consulted, so CREATIVE widens access only to players passing the creative
     * check.
     */
    public enum Permission { EVERYONE, CREATIVE, OPS }
    /**
     * Used only when a start command has no gold= option.
     */
    public enum GoldDefault { SHARED, PLAYER }
    public enum OverlayMode { AUTO, GEOMETRY, PARTICLES }

    public static ConfigOption<Permission> PERMISSION;
    public static ConfigOption<Integer> MAX_GAMES;
    public static ConfigOption<Integer> RETURN_DELAY;
    public static ConfigOption<GoldDefault> GOLD;
    public static ConfigOption<Boolean> COOP_AUTOSTART;

    public static ConfigOption<Integer> HUD_SCALE;
    public static ConfigOption<OverlayMode> OVERLAY;
    public static ConfigOption<Boolean> META_ENABLED;
    public static ConfigOption<Boolean> GIVE_CONSOLE;
    public static ConfigOption<Boolean> MINIMAP;
    public static ConfigOption<Integer> META_COIN_RATE;

    public static void register(PeldedorConfig cfg) {
        PERMISSION = cfg.serverEnum("td.permission", Permission.EVERYONE,
                "Who may start tower defense games: EVERYONE, CREATIVE (ops and creative players) or OPS. "
                        + "In singleplayer the world owner always may.");
        // Integer options take a default followed by a range, here 4 within 1..32.
        MAX_GAMES = cfg.serverInt("td.maxGames", 4, 1, 32,
                "Tower defense games running at the same time.");
        RETURN_DELAY = cfg.serverInt("td.returnDelay", 20, 3, 300,
                "Seconds after the end of a game until the players are sent back.");
        GOLD = cfg.serverEnum("td.gold", GoldDefault.SHARED,
                "Default gold mode of co-op games: SHARED (one team purse) or PLAYER (own gold each).");
        // Applies only when the start command has no auto= or autostart= option, and only to games
        // with two or more players.
        COOP_AUTOSTART = cfg.serverBool("td.coopAutoStart", true,
                "Waves start by themselves when the timer runs out in games with 2+ players "
                        + "(solo games wait for 'next wave' unless auto=on).");
        META_ENABLED = cfg.serverBool("meta.enabled", true,
                "Roguelike meta progression: [RKD] coins and perks across games (fair mode rooms ignore gameplay perks).");
        // 100 is the normal coin rate; the range is 0..1000 percent.
        META_COIN_RATE = cfg.serverInt("meta.coinRate", 100, 0, 1000,
                "Coins earned per game in percent of the normal rate.");
        GIVE_CONSOLE = cfg.serverBool("lobby.giveConsole", true,
                "Give every player an [RKD] console (opens the game lobby) once on the first join.");
        MINIMAP = cfg.clientBool("td.minimap", true,
                "Show the tower defense minimap (toggle in-game with the map key).", false);

        OVERLAY = cfg.clientEnum("td.overlay", OverlayMode.AUTO,
                "Path/ghost overlay on the ground: AUTO (particles while an OptiFine or Oculus shader pack is active, "
                        + "otherwise flat geometry), GEOMETRY, PARTICLES.", false);
        HUD_SCALE = cfg.clientInt("td.hudScale", 100, 50, 200,
                "Size of the tower defense HUD in percent.", true);
    }
}
