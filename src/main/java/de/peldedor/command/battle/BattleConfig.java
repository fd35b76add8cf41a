/*
 * Holds the server config options for battles as static fields, created and bounded through a
 * PeldedorConfig. The fields stay null until register has run, so register must be called before
 * any of them is read. Each option gets a key under "battle.", a default, a range for integers and
 * a description string.
 */
package de.peldedor.command.battle;

import de.peldedor.core.config.ConfigOption;
import de.peldedor.core.config.PeldedorConfig;

import java.util.List;

/** Battle config options. */
public final class BattleConfig {

    private BattleConfig() {}

    /**
     * Assigned only in register; reading any of these fields earlier yields null.
     */
    public static ConfigOption<Integer> RESPAWN_SECONDS;
    public static ConfigOption<Integer> SPAWN_PROTECTION_TICKS;
    public static ConfigOption<Boolean> EXPLOSIONS_BREAK_MAP;
    public static ConfigOption<Boolean> ALLOW_PLACING;
    public static ConfigOption<Integer> PLACE_LIMIT;
    public static ConfigOption<Boolean> REFILL_ON_RESPAWN;
    public static ConfigOption<List<String>> LOADOUT;
    public static ConfigOption<Integer> RETURN_SECONDS;
    public static ConfigOption<Integer> UNIT_CAP;
    public static ConfigOption<Integer> MINIGAME_COOLDOWN;
    public static ConfigOption<Integer> BUILD_RADIUS;
    public static ConfigOption<Boolean> GLOWING;

    public static void register(PeldedorConfig cfg) {
        // Integer options are given as key, default, minimum, maximum and description, so this one
        // defaults to 5 and is limited to 0..60.
        RESPAWN_SECONDS = cfg.serverInt("battle.respawnSeconds", 5, 0, 60,
                "Default respawn delay in battles (the start command/lobby may override it per battle).");
        SPAWN_PROTECTION_TICKS = cfg.serverInt("battle.spawnProtectionTicks", 60, 0, 400,
                "Ticks of spawn protection after a respawn (ends early when the player attacks).");
        EXPLOSIONS_BREAK_MAP = cfg.serverBool("battle.explosionsBreakMap", false,
                "Explosions break map blocks in battles. Off: only bridges (hit points) and blocks placed by players are affected.");
        ALLOW_PLACING = cfg.serverBool("battle.allowPlacing", true,
                "Battle players may place blocks (cover); placed blocks can be broken by everyone, map blocks cannot.");
        // A value of 0 is inside the allowed range, from 0 up to 10000.
        PLACE_LIMIT = cfg.serverInt("battle.placeLimit", 400, 0, 10000,
                "Maximum number of player-placed blocks per battle.");
        REFILL_ON_RESPAWN = cfg.serverBool("battle.refillOnRespawn", true,
                "Give the loadout again on every respawn (ammo, food).");
        // The default is an empty list, which the description treats as the automatic loadout.
        LOADOUT = cfg.serverStringList("battle.loadout", List.of(),
                "Loadout items 'namespace:item*count' (prefix '@offhand ' for the off hand). Empty = automatic: an [RKD] Arsenal kit if Arsenal is installed, else sword, bow and arrows. Team-coloured armour is always added.");
        // The minimum is 3 rather than 0, so the return delay cannot be switched off.
        RETURN_SECONDS = cfg.serverInt("battle.returnSeconds", 15, 3, 120,
                "Seconds after the end before everyone is sent back and the map is reset.");
        UNIT_CAP = cfg.serverInt("battle.unitCap", 20, 0, 100, "Default unit limit per team.");
        MINIGAME_COOLDOWN = cfg.serverInt("battle.minigameCooldownSeconds", 60, 0, 3600,
                "Cooldown per player between two minigame rounds.");
        // Kept between 16 and 512, with a default of 56.
        BUILD_RADIUS = cfg.serverInt("battle.buildRadius", 56, 16, 512,
                "Buildings must be placed within this distance of an own building (mines: near a resource node).");
        GLOWING = cfg.serverBool("battle.glowing", false,
                "Battle players glow (outline in team colour, visible through walls).");
    }
}
