// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource (written from the mod's calls).
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A damage kind (msgId) with the direct and the causing entity. */
public class DamageSource {
    private final String msgId;
    private final Entity direct, causing;
    private final boolean bypassInvul, bypassArmor;

    public DamageSource(String msgId, Entity direct, Entity causing, boolean bypassInvul, boolean bypassArmor) {
        this.msgId = msgId; this.direct = direct; this.causing = causing;
        this.bypassInvul = bypassInvul; this.bypassArmor = bypassArmor;
    }
    public DamageSource(String msgId, Entity direct, Entity causing) { this(msgId, direct, causing, false, false); }

    public String m_19385_() { return msgId; }               // getMsgId
    public Entity m_7639_() { return causing; }              // getEntity
    public boolean bypassesInvulnerability() { return bypassInvul; }
    public boolean bypassesArmor() { return bypassArmor; }

    /**
     * When a causing or direct entity exists, this adds .player to the key. Minecraft keeps the
     * plain key with the killer's name there. It adds .player only when both entities are null and
     * the victim has kill credit.
     */
    public Component m_6157_(LivingEntity victim) {          // getLocalizedDeathMessage
        Entity k = causing != null ? causing : direct;
        return k == null ? Component.m_237110_("death.attack." + msgId, victim.m_5446_())
                : Component.m_237110_("death.attack." + msgId + ".player", victim.m_5446_(), k.m_5446_());
    }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
