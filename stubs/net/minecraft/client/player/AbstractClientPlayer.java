// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.AbstractClientPlayer (written from the mod's calls).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** clientLevel */
    public final ClientLevel f_108545_;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Angle fixed at 0; Minecraft passes the level's spawn angle.
        super(level, level.server() == null ? net.minecraft.core.BlockPos.f_121853_ : level.server().m_220360_(), 0f, profile);
        this.f_108545_ = level;
    }
}
