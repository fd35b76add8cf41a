// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer (written from the mod's calls): mirrors the launcher's ServerPlayer each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ServerPlayer server;
    private float syncedYaw, syncedPitch;
    private boolean synced;

    public LocalPlayer(Minecraft mc, ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_());
        this.minecraft = mc;
        this.server = server;
        this.f_36093_ = server.m_150109_();
        m_20234_(server.m_19879_());
        m_20084_(server.m_20148_());
    }

    /** The ServerPlayer this one mirrors. */
    public ServerPlayer server() { return server; }

    /** Mirror step: a rotation the client changed since the last step goes to the server first, then position, rotation and level come from the server. */
    public void sync(ClientLevel level) {
        if (m_9236_() != level) m_284127_(level);
        if (synced && (m_146908_() != syncedYaw || m_146909_() != syncedPitch)) {
            server.m_146922_(m_146908_());
            server.m_146926_(m_146909_());
        }
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        m_146922_(server.m_146908_());
        m_146926_(server.m_146909_());
        m_20256_(server.m_20184_());
        m_20260_(server.m_6144_());
        m_6853_(server.m_20096_());
        f_19797_ = server.f_19797_;
        syncedYaw = m_146908_();
        syncedPitch = m_146909_();
        synced = true;
    }

    @Override public ItemStack m_21205_() { return server.m_21205_(); }
    @Override public ItemStack m_21206_() { return server.m_21206_(); }
    @Override public boolean m_7307_(Entity other) { return server.m_7307_(other == this ? server : other); }
    @Override public boolean m_6084_() { return server.m_6084_(); }

    /** displayClientMessage: shown on this client */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        launcher.Out.print((actionBar ? "[actionbar " : "[chat ") + m_36316_().getName() + "] " + message.getString());
    }

    /** playSound: heard only here, plays nothing */
    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

}
