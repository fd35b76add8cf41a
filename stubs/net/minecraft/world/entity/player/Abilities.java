// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities (written from the mod's calls).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean f_35934_;         // invulnerable
    public boolean f_35935_;         // flying
    public boolean f_35936_;         // mayfly
    public boolean f_35937_;         // instabuild
    public boolean f_35938_ = true;  // mayBuild
    private float flyingSpeed = 0.05f, walkingSpeed = 0.1f;

    public void m_35945_(CompoundTag t) {                      // addSaveData
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", f_35934_); a.m_128379_("flying", f_35935_); a.m_128379_("mayfly", f_35936_);
        a.m_128379_("instabuild", f_35937_); a.m_128379_("mayBuild", f_35938_);
        a.m_128350_("flySpeed", flyingSpeed); a.m_128350_("walkSpeed", walkingSpeed);
        t.m_128365_("abilities", a);
    }
    public void m_35950_(CompoundTag t) {                      // loadSaveData
        // Only the key's presence is checked here, unlike Minecraft, which also requires
        // "abilities" to be a compound tag.
        if (!t.m_128441_("abilities")) return;
        CompoundTag a = t.m_128469_("abilities");
        f_35934_ = a.m_128471_("invulnerable"); f_35935_ = a.m_128471_("flying"); f_35936_ = a.m_128471_("mayfly");
        f_35937_ = a.m_128471_("instabuild");
        if (a.m_128441_("mayBuild")) f_35938_ = a.m_128471_("mayBuild");
        if (a.m_128441_("flySpeed")) { flyingSpeed = a.m_128457_("flySpeed"); walkingSpeed = a.m_128457_("walkSpeed"); }
    }
    @Override public String toString() {
        return "invulnerable=" + f_35934_ + " flying=" + f_35935_ + " mayfly=" + f_35936_ + " instabuild=" + f_35937_ + " mayBuild=" + f_35938_;
    }
}
