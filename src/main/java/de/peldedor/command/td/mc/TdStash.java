/*
 * Saves a player's values into one NBT file per player and later applies them back. save writes
 * keys such as inv, dim, x/y/z, mode, health, xp and effects. restore reads them back, moves the
 * player to the stored dimension and position, applies the rest, then deletes the file. Whether
 * the file exists is the state that has, save and restore share: save skips when it exists and
 * restore needs it.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.RkdCommand;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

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

/** Persists a player's state to disk so it can be restored later. */
public final class TdStash {

    private TdStash() {}

    /**
     * Root of all stash files: two fixed subfolders under the path server.m_129843_ returns for
     * LevelResource.f_78182_. Only save creates it.
     */
    static Path dir(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("rkdcommand").resolve("td_stash");
    }

    /**
     * Named from player.m_20148_() plus .dat, so each such value maps to one file in dir.
     */
    static Path file(ServerPlayer player) {
        return dir(player.f_8924_).resolve(player.m_20148_() + ".dat");
    }

    public static boolean has(ServerPlayer player) {
        return Files.exists(file(player));
    }

    public static boolean save(ServerPlayer player) {
        Path f = file(player);
        // An existing stash is kept untouched and reported as success, so a second save before
        // restore does not overwrite the first snapshot.
        if (Files.exists(f)) return true;
        CompoundTag t = new CompoundTag();

        t.m_128365_("inv", player.m_150109_().m_36026_(new ListTag()));
        t.m_128405_("sel", player.m_150109_().f_35977_);

        t.m_128359_("dim", player.m_9236_().m_46472_().m_135782_().toString());
        t.m_128347_("x", player.m_20185_());
        t.m_128347_("y", player.m_20186_());
        t.m_128347_("z", player.m_20189_());
        t.m_128350_("yaw", player.m_146908_());
        t.m_128350_("pitch", player.m_146909_());

        t.m_128405_("mode", player.f_8941_.m_9290_().m_46392_());
        CompoundTag ab = new CompoundTag();
        player.m_150110_().m_35945_(ab);
        t.m_128365_("abilities", ab);

        t.m_128350_("health", player.m_21223_());
        t.m_128405_("food", player.m_36324_().m_38702_());
        t.m_128350_("sat", player.m_36324_().m_38722_());
        t.m_128405_("xpLevel", player.f_36078_);
        t.m_128350_("xpProgress", player.f_36080_);
        t.m_128405_("xpTotal", player.f_36079_);

        ListTag eff = new ListTag();
        for (MobEffectInstance e : player.m_21220_()) eff.add(e.m_19555_(new CompoundTag()));
        t.m_128365_("effects", eff);
        t.m_128350_("fall", player.f_19789_); // fall distance

        try {
            Files.createDirectories(f.getParent());
            // Writes to a sibling .tmp file and moves it over f with ATOMIC_MOVE, so f is either
            // complete or absent; a filesystem that cannot move atomically throws into the catch,
            // which returns false.
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            NbtIo.m_128944_(t, tmp.toFile());
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            RkdCommand.LOGGER.error("Could not stash player {}", player.m_36316_().getName(), e);
            return false;
        }
    }

    public static boolean restore(ServerPlayer player) {
        Path f = file(player);
        // With no stash this returns false and leaves the player untouched; a failed read below
        // also returns false and keeps the file.
        if (!Files.exists(f)) return false;
        CompoundTag t;
        try {
            t = NbtIo.m_128937_(f.toFile());
        } catch (IOException e) {
            RkdCommand.LOGGER.error("Could not read the stash of {}", player.m_36316_().getName(), e);
            return false;
        }

        MinecraftServer server = player.f_8924_;
        ServerLevel target = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(t.m_128461_("dim"))));
        // An unknown dimension id falls back to the level from server.m_129783_() instead of
        // failing, and the saved coordinates are still used.
        if (target == null) target = server.m_129783_();

        player.m_6915_(); player.m_8127_(); player.m_21219_();
        player.m_8999_(target, t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"),
                t.m_128457_("yaw"), t.m_128457_("pitch"));

        player.m_150109_().m_6211_();
        player.m_150109_().m_36035_(t.m_128437_("inv", 10));
        player.m_150109_().f_35977_ = t.m_128451_("sel");

        player.m_143403_(GameType.m_46393_(t.m_128451_("mode")));
        player.m_150110_().m_35950_(t.m_128469_("abilities"));
        player.m_6885_(); // sync flight state back to the client

        // Clamped to at least 1: a stored 0, or a missing key read as 0, restores 1 health.
        player.m_21153_(Math.max(1f, t.m_128457_("health")));
        player.m_36324_().m_38705_(t.m_128451_("food"));
        player.m_36324_().m_38717_(t.m_128457_("sat"));
        player.f_36078_ = t.m_128451_("xpLevel");
        player.f_36080_ = t.m_128457_("xpProgress");
        player.f_36079_ = t.m_128451_("xpTotal");

        player.m_6756_(0);
        for (Tag e : t.m_128437_("effects", 10)) {
            MobEffectInstance inst = MobEffectInstance.m_19560_((CompoundTag) e);
            if (inst != null) player.m_7292_(inst);
        }
        player.f_19789_ = 0f;
        player.f_36095_.m_38946_();
        // A failed delete only logs and still returns true; the file then stays, so has keeps
        // reporting it and a later restore applies it again.
        try { Files.deleteIfExists(f); } catch (IOException e) {
            RkdCommand.LOGGER.warn("Could not delete the stash of {}", player.m_36316_().getName(), e);
        }
        return true;
    }
}
