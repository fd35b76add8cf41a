/*
 * Saves a player's pre-battle state as NBT in a per-UUID file: inventory, selected slot, position
 * and dimension, game mode, abilities, health, food, experience and effects. restore() later
 * applies it back and deletes the file. save() writes only when no file exists, so the first
 * snapshot survives repeated calls until restore() removes it. restore() keeps the player's UUID
 * in RESTORING while apply() runs, so other code can check the set during that time. has() and
 * battleOf() only inspect the file.
 */
package de.peldedor.command.battle;

import de.peldedor.command.RkdCommand;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelResource;

/** Stashes a battle player's state to disk and restores it afterwards.
 *  One file per player under {@code rkdcommand/battle_stash/<uuid>.dat}. */
public final class BattleStash {
    /** Players whose stash is currently being restored; entries clear in restore(). */
    public static final Set<UUID> RESTORING = new HashSet<>();

    private BattleStash() {}

    static Path dir(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("rkdcommand").resolve("battle_stash");
    }

    static Path file(MinecraftServer server, UUID id) {
        return dir(server).resolve(id + ".dat");
    }

    public static boolean has(ServerPlayer p) {
        return Files.exists(file(p.f_8924_, p.m_20148_()));
    }

    /** No-op while one is already on disk. */
    public static boolean save(ServerPlayer p, int battleId) {
        Path f = file(p.f_8924_, p.m_20148_());
        // An existing file returns true untouched, keeping the earlier snapshot and its battle id;
        // a later save for another battle cannot overwrite it.
        if (Files.exists(f)) return true;
        CompoundTag t = new CompoundTag();
        // battleOf() reads this value back.
        t.m_128405_("battle", battleId);
        t.m_128365_("inv", p.m_150109_().m_36026_(new ListTag()));
        // the selected hotbar slot
        t.m_128405_("sel", p.m_150109_().f_35977_);
        // The dimension key is stored as text and parsed back into a ResourceLocation in apply().
        t.m_128359_("dim", p.m_9236_().m_46472_().m_135782_().toString());
        t.m_128347_("x", p.m_20185_());
        t.m_128347_("y", p.m_20186_());
        t.m_128347_("z", p.m_20189_());
        t.m_128350_("yaw", p.m_146908_());
        t.m_128350_("pitch", p.m_146909_());
        t.m_128405_("mode", p.f_8941_.m_9290_().m_46392_());
        CompoundTag ab = new CompoundTag();
        p.m_150110_().m_35945_(ab);
        t.m_128365_("abilities", ab);
        // pre-battle vitals and effects
        t.m_128350_("health", p.m_21223_());
        t.m_128405_("food", p.m_36324_().m_38702_());
        t.m_128350_("sat", p.m_36324_().m_38722_());
        t.m_128405_("xpLevel", p.f_36078_);
        t.m_128350_("xpProgress", p.f_36080_);
        t.m_128405_("xpTotal", p.f_36079_);
        ListTag eff = new ListTag();
        for (MobEffectInstance e : p.m_21220_()) eff.add(e.m_19555_(new CompoundTag()));
        t.m_128365_("effects", eff);
        try {
            Files.createDirectories(f.getParent());
            // Writing to a .tmp sibling and moving it over the target with ATOMIC_MOVE means the
            // .dat file is either absent or complete, never half-written.
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            NbtIo.m_128944_(t, tmp.toFile());
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            RkdCommand.LOGGER.error("Could not stash battle player {}", p.m_36316_().getName(), e);
            return false;
        }
    }

    /** The battle a stashed player is parked in, or -1. */
    public static int battleOf(ServerPlayer p) {
        Path f = file(p.f_8924_, p.m_20148_());
        // A missing file and an unreadable file both give -1.
        if (!Files.exists(f)) return -1;
        try {
            return NbtIo.m_128937_(f.toFile()).m_128451_("battle");
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean restore(ServerPlayer p) {
        Path f = file(p.f_8924_, p.m_20148_());
        if (!Files.exists(f)) return false;
        CompoundTag t;
        try {
            t = NbtIo.m_128937_(f.toFile());
        } catch (IOException e) {
            RkdCommand.LOGGER.error("Could not read the battle stash of {}", p.m_36316_().getName(), e);
            return false;
        }
        // The finally block clears the RESTORING entry even when apply() throws; in that case the
        // exception propagates and the file is not deleted.
        RESTORING.add(p.m_20148_());
        try {
            apply(p, t);
        } finally {
            RESTORING.remove(p.m_20148_());
        }
        // Deletion comes only after apply() returns. If deletion fails, the stash stays on disk,
        // has() stays true and save() keeps treating the old snapshot as current.
        try {
            Files.deleteIfExists(f);
        } catch (IOException e) {
            RkdCommand.LOGGER.warn("Could not delete the battle stash of {}", p.m_36316_().getName(), e);
        }
        return true;
    }

    static void apply(ServerPlayer p, CompoundTag t) {
        MinecraftServer server = p.f_8924_;
        ServerLevel target = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(t.m_128461_("dim"))));
        // When m_129880_ finds no level for the stored dimension and returns null, the player goes
        // to the level from m_129783_() instead.
        if (target == null) target = server.m_129783_();
        // reset the battle state before restoring
        p.m_6915_();
        p.m_8127_();
        p.m_21219_();
        p.m_146915_(false);
        // The game mode is set from its stored id before the teleport.
        p.m_143403_(GameType.m_46393_(t.m_128451_("mode")));
        p.m_8999_(target, t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"),
                t.m_128457_("yaw"), t.m_128457_("pitch"));
        p.m_150109_().m_6211_();
        // 10 is the NBT compound tag type, so only compound entries of the inv list are read.
        p.m_150109_().m_36035_(t.m_128437_("inv", 10));
        p.m_150109_().f_35977_ = t.m_128451_("sel");
        p.m_150110_().m_35950_(t.m_128469_("abilities"));
        p.m_6885_();
        // Health is floored at 1.0, so a stored 0.0 restores the player with 1.0.
        p.m_21153_(Math.max(1.0F, t.m_128457_("health")));
        p.m_36324_().m_38705_(t.m_128451_("food"));
        p.m_36324_().m_38717_(t.m_128457_("sat"));
        p.f_36078_ = t.m_128451_("xpLevel");
        p.f_36080_ = t.m_128457_("xpProgress");
        p.f_36079_ = t.m_128451_("xpTotal");
        p.m_6756_(0);
        for (Tag e : t.m_128437_("effects", 10)) {
            MobEffectInstance inst = MobEffectInstance.m_19560_((CompoundTag) e);
            // Entries that fail to deserialize come back null and are skipped.
            if (inst != null) p.m_7292_(inst);
        }
        p.f_19789_ = 0.0F;
        p.m_20095_();
        p.f_36095_.m_38946_();
    }
}
