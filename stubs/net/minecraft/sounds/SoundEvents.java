// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents (ids registered in the sound registry; names are best guesses).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * Unlike Minecraft, whose registry rejects a duplicate id, an id that is already present here
     * returns the event already registered. So two fields naming one id share one object.
     */
    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent existing = BuiltInRegistries.f_256894_.m_6612_(id).orElse(null);
        return existing != null ? existing : Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }
    private static Holder.Reference<SoundEvent> holder(String name) {
        return BuiltInRegistries.f_256894_.registerEntry(new ResourceLocation("minecraft", name), SoundEvent.m_262824_(new ResourceLocation("minecraft", name)));
    }

    public static final SoundEvent f_11669_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11705_ = register("block.beacon.activate");
    public static final SoundEvent f_11739_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11871_ = register("block.note_block.hat");
    public static final SoundEvent f_11887_ = register("entity.experience_orb.pickup");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11983_ = register("block.fire.extinguish");
    public static final SoundEvent f_12019_ = register("entity.player.levelup");
    public static final SoundEvent f_12275_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12322_ = register("item.trident.thunder");
    public static final SoundEvent f_12382_ = register("entity.arrow.shoot");
    public static final SoundEvent f_12423_ = register("block.stone.break");
    public static final SoundEvent f_12446_ = register("entity.blaze.shoot");
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12507_ = register("block.wood.place");
    public static final SoundEvent f_12513_ = register("entity.player.levelup");
    public static final SoundEvent f_12556_ = register("entity.villager.no");
    public static final SoundEvent f_12601_ = register("entity.zombie.break_wooden_door");
    public static final SoundEvent f_12635_ = register("block.stone.place");
    public static final SoundEvent f_144200_ = register("block.amethyst_cluster.break");
    public static final Holder.Reference<SoundEvent> f_12169_ = holder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> f_12209_ = holder("block.note_block.didgeridoo");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("block.note_block.bit");
    public static final Holder.Reference<SoundEvent> f_12215_ = holder("block.note_block.pling");
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("block.note_block.chime");
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("block.note_block.harp");
    public static final Holder.Reference<SoundEvent> f_12490_ = holder("ui.button.click");
}
