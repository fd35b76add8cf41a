// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer (written from the mod's calls).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A player on the server: game mode, connection (packets to a client or printed), chat/action bar
 * printed through launcher.Out, teleport across levels (fires PlayerChangedDimensionEvent), death
 * (message, then back at the overworld spawn with full health). The launcher's hooks end in "Stub".
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;                       // server
    public ServerGamePacketListenerImpl f_8906_;               // connection
    public final ServerPlayerGameMode f_8941_;                 // gameMode
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0f, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    // ---- launcher glue ----
    /** A player for a name (offline UUID as the game makes it), standing at the overworld's shared spawn.
     *  Then: server.m_6846_().placeNewPlayer(p, op). */
    public static ServerPlayer createStub(MinecraftServer server, String name) {
        java.util.UUID id = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ServerLevel ow = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, ow, new GameProfile(id, name));
        BlockPos s = ow.m_220360_();
        p.m_7678_(s.m_123341_() + 0.5, s.m_123342_(), s.m_123343_() + 0.5, 0f, 0f);
        return p;
    }
    public int stubPermissionLevel() {
        return Math.max(permissionLevel, f_8924_ == null ? 0 : f_8924_.m_6846_().permissionLevel(m_20148_()));
    }
    /** Prints a line that reaches this player. */
    public void printToPlayer(String line) { launcher.Out.print(line); }

    /** use: right click with the item in hand (RightClickItem, then Item.use). */
    public InteractionResult useItemStub(InteractionHand hand) {
        return f_8941_.m_6261_(this, m_9236_(), m_21120_(hand), hand);
    }
    /** useon: right click a block face with the item in hand (RightClickBlock, then Item.useOn, then Item.use). */
    public InteractionResult useItemOnStub(BlockPos pos, Direction face, InteractionHand hand) {
        Vec3 at = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
        return f_8941_.m_7179_(this, m_9236_(), m_21120_(hand), hand, new BlockHitResult(at, face, pos, false));
    }
    /** attack X Y Z on a block: LeftClickBlock, then in creative the block breaks (BreakEvent). */
    public boolean attackBlockStub(BlockPos pos, Direction face) { return f_8941_.attackBlockStub(pos, face); }
    /** attack an entity with the item in hand. */
    public void attackEntityStub(Entity target) { m_5706_(target); }
    /** Q: drops the selected stack (ItemTossEvent; cancelled = nothing dropped). */
    public boolean dropSelectedStub(boolean all) {
        ItemStack sel = f_36093_.m_36056_();
        if (sel.m_41619_()) return false;
        ItemStack drop = f_36093_.m_7407_(f_36093_.f_35977_, all ? sel.m_41613_() : 1);
        if (f_36093_.m_36056_().m_41619_()) f_36093_.m_6836_(f_36093_.f_35977_, ItemStack.f_41583_);
        ItemEntity ie = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), drop);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(ie, this))) return false;
        m_9236_().m_7967_(ie);
        return true;
    }
    /** Gives a stack (into the inventory; what does not fit is dropped at the feet). */
    public void giveStub(ItemStack s) {
        f_36093_.m_36054_(s);
        if (!s.m_41619_()) m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), s));
    }

    // ---- identity / level ----
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }      // serverLevel
    @Override public MinecraftServer m_20194_() { return f_8924_; }

    // ---- game mode ----
    public boolean m_143403_(GameType mode) {                                   // setGameMode
        if (!f_8941_.m_143473_(mode)) return false;
        m_6885_();
        return true;
    }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    // ---- messages ----
    @Override public void m_213846_(Component c) { printToPlayer("[chat " + getStubName() + "] " + c.getString()); }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public boolean m_6102_() { return true; }
    @Override public void m_5661_(Component msg, boolean actionBar) {
        if (actionBar) printToPlayer("[actionbar " + getStubName() + "] " + msg.getString());
        else m_213846_(msg);
    }
    @Override public void m_6330_(SoundEvent s, SoundSource src, float vol, float pitch) {}

    // ---- teleport ----
    /** teleportTo(level, x, y, z, yaw, pitch): moves at once; across levels fires PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        Level from = m_9236_();
        if (target == from) { m_7678_(x, y, z, yaw, pitch); return; }
        ResourceKey<Level> fromKey = from.m_46472_();
        from.removeEntityStub(this);
        m_284127_(target);
        m_7678_(x, y, z, yaw, pitch);
        unsetRemovedStub();
        target.addEntityStub(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, target.m_46472_()));
    }
    @Override public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, m_146908_(), m_146909_()); }

    // ---- tick / death ----
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
    /** No removal of dead players: die() respawns them. */
    @Override protected void m_6153_() {}

    @Override
    public void m_6667_(DamageSource src) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, src))) return;
        String msg = src.m_6157_(this).getString();
        for (ServerPlayer p : f_8924_.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_(msg));
        respawnStub();
    }

    /** Back at the overworld's shared spawn with full health, no effects, no fire. */
    public void respawnStub() {
        ServerLevel ow = f_8924_.m_129783_();
        BlockPos s = ow.m_220360_();
        f_20890_ = false;
        f_20919_ = 0;
        m_21219_();
        m_20095_();
        m_21153_(m_21233_());
        f_19789_ = 0;
        m_20124_(Pose.STANDING);
        m_8999_(ow, s.m_123341_() + 0.5, s.m_123342_(), s.m_123343_() + 0.5, 0f, 0f);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }

    @Override
    public void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
    }
    @Override
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        if (t.m_128441_("playerGameType")) f_8941_.m_143473_(GameType.m_46393_(t.m_128451_("playerGameType")));
    }
}
