/*
 * Declares deferred registrations for the tower defense creep entity type, the tower core block
 * and that block's block entity type. The RegistryObject fields are only handles. The actual
 * entries are created after register(bus) attaches the three DeferredRegisters to the mod event
 * bus and Forge fires its registry events, so calling get() on a field before then fails.
 */
package de.peldedor.command.td.mc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registrierungen für Entity, Block und BlockEntity des Tower-Defense-Spiels.
 * Über {@link #register(IEventBus)} am Mod-Eventbus anmelden.
 */
public final class TdRegistry {
    /**
     * All three registers share one namespace, so the ids become rkdcommand:td_creep and
     * rkdcommand:tower_core for both the block and its block entity.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "rkdcommand");
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "rkdcommand");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "rkdcommand");

    /** Kreatur-Entity der Tower-Defense-Partien. */
    public static final RegistryObject<EntityType<TdCreepEntity>> CREEP = ENTITIES.register(
            "td_creep",
            () -> EntityType.Builder.m_20704_(TdCreepEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20712_("td_creep"));

    /** Unzerstörbarer Turmkern-Block. */
    public static final RegistryObject<Block> TOWER_CORE = BLOCKS.register(
            "tower_core",
            () -> new TowerCoreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_()
                    .m_60918_(SoundType.f_56727_)
                    .m_60953_(s -> 6)
                    .m_278166_(PushReaction.BLOCK)));
    /**
     * The supplier calls TOWER_CORE.get(), which works because Forge registers blocks before block
     * entity types. The builder receives this single block as the only valid one.
     */
    public static final RegistryObject<BlockEntityType<TowerCoreBlockEntity>> TOWER_CORE_BE =
            BLOCK_ENTITIES.register("tower_core", () -> BlockEntityType.Builder
                    .m_155273_(TowerCoreBlockEntity::new, TOWER_CORE.get())
                    .m_58966_(null));

    /**
     * The private constructor prevents instances; the class only holds static registries.
     */
    private TdRegistry() {}

    /**
     * Call this once with the mod event bus during mod construction. Without it, none of the three
     * registers is attached and every field's get() fails.
     */
    static void register(IEventBus bus) {
        ENTITIES.register(bus);
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
