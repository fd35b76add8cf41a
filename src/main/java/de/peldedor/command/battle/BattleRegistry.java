/*
 * Holds deferred registers for the unit entity type and the command staff item under the
 * rkdcommand namespace, plus a chunk ticket type created when the class loads. register(bus)
 * attaches both registers to the given bus. It also adds listeners that give the unit type its
 * attribute set and put the staff into one creative tab, so it must run before those registry and
 * mod events fire.
 */
package de.peldedor.command.battle;

import java.util.Comparator;

import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The battle layer's content: the unit entity, the command staff item and the
 *  chunk ticket type for battle bases. */
public final class BattleRegistry {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "rkdcommand");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "rkdcommand");

    /**
     * The builder supplier runs only when the entity registry fires, so UNIT.get() is valid only
     * after that point; the attribute listener calls it at event time.
     */
    public static final RegistryObject<EntityType<BattleUnit>> UNIT = ENTITIES.register(
            "battle_unit",
            () -> EntityType.Builder.<BattleUnit>m_20704_(BattleUnit::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("battle_unit"));

    public static final RegistryObject<Item> COMMAND_STAFF = ITEMS.register(
            "command_staff",
            () -> new CommandStaffItem(new Item.Properties().m_41487_(1)));

    /** Chunk ticket type for battle bases. */
    public static final TicketType<ChunkPos> BASE_TICKET =
            TicketType.m_9462_("rkdcommand_battle", Comparator.comparingLong(ChunkPos::m_45588_));

    private BattleRegistry() {}

    static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        // The attribute set built from BattleUnit.createAttributes() is attached here to the
        // registered UNIT type.
        bus.addListener((EntityAttributeCreationEvent e) ->
                e.put(UNIT.get(), BattleUnit.createAttributes().m_22265_()));
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // The tab key is compared by identity, so the staff is added only to the tab whose key
            // is CreativeModeTabs.f_256869_.
            if (e.getTabKey() == CreativeModeTabs.f_256869_) e.accept(COMMAND_STAFF);
        });
    }
}
