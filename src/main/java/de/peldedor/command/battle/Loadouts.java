package de.peldedor.command.battle;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.play.Teams;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.fml.ModList;

/**
 * Effective loadout for a battle: {@link BattleConfig#LOADOUT}
 * override if set, else an RKD Arsenal weapons kit when {@code rkdarsenal:assault_rifle}
 * is present, else a vanilla kit. Entries are plain strings, no NBT.
 */
public final class Loadouts {
    private Loadouts() {}

    /** RKD Arsenal kit — modern weapons, ammo, a grenade and a medkit. */
    static final List<String> ARSENAL_KIT = List.of(
            "rkdarsenal:assault_rifle",
            "rkdarsenal:pistol",
            "rkdarsenal:rifle_ammo*64",
            "rkdarsenal:rifle_ammo*64",
            "rkdarsenal:pistol_ammo*48",
            "rkdarsenal:frag_grenade*2",
            "rkdarsenal:medkit*1",
            "minecraft:iron_sword");

    /** Vanilla fallback kit — used when RKD Arsenal isn't loaded. */
    static final List<String> VANILLA_KIT = List.of(
            "minecraft:iron_sword",
            "minecraft:bow",
            "minecraft:arrow*64",
            "@offhand minecraft:shield");

    /** Effective ordered list: the config override, else the best available default kit. */
    public static List<String> effective() {
        // A missing config entry and an empty override both count as unset and fall through to the
        // default kits.
        List<String> override = BattleConfig.LOADOUT == null ? List.of() : (List<String>) BattleConfig.LOADOUT.get();
        if (!override.isEmpty()) return override;
        // The arsenal kit needs both the mod to be loaded and its rifle to be registered;
        // otherwise the vanilla kit is used.
        boolean rkda = ModList.get() != null && ModList.get().isLoaded("rkdarsenal")
                && BuiltInRegistries.f_257033_.m_7804_(new ResourceLocation("rkdarsenal", "assault_rifle"));
        return rkda ? ARSENAL_KIT : VANILLA_KIT;
    }

    /** Equip a fighter: clear inventory, team-dyed helmet and chestplate (enchanted at level 2),
     *  legs and boots, then the loadout, the optional command staff and supplies. */
    public static void equip(ServerPlayer p, int team, boolean rts) {
        p.m_150109_().m_6211_();
        // The team index wraps modulo 8, so teams 0 and 8 get the same dye colour.
        int color = Teams.DYES[team % 8].m_41071_();
        ItemStack helmet = BattleUnit.dyed(Items.f_42407_, color);
        ItemStack chest = BattleUnit.dyed(Items.f_42408_, color);
        helmet.m_41663_(Enchantments.f_44965_, 2);
        chest.m_41663_(Enchantments.f_44965_, 2);
        p.m_8061_(EquipmentSlot.HEAD, helmet);
        p.m_8061_(EquipmentSlot.CHEST, chest);
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        for (String entry : effective()) {
            // The prefix is checked before trimming, so it must start the entry exactly, with one
            // space; substring(9) strips those nine characters.
            boolean offhand = entry.startsWith("@offhand ");
            ItemStack s = parse(offhand ? entry.substring(9).trim() : entry.trim());
            // Unknown or malformed entries are skipped and the rest of the kit is still handed
            // out.
            if (s.m_41619_()) continue;
            if (offhand) p.m_8061_(EquipmentSlot.OFFHAND, s);
            else p.m_150109_().m_36054_(s);
        }
        if (rts) p.m_150109_().m_36054_(new ItemStack((ItemLike) BattleRegistry.COMMAND_STAFF.get()));
        p.m_150109_().m_36054_(new ItemStack(Items.f_42580_, 12));
        p.m_150109_().m_36054_(new ItemStack(Items.f_42647_, 24));
        p.m_150109_().f_35977_ = 0;
        p.f_36095_.m_38946_();
    }

    /** Parse {@code "mod:item"} or {@code "mod:item*count"} into a stack (empty if unknown / bad). */
    static ItemStack parse(String entry) {
        // Splits at the last '*'. A '*' at index 0 is not a separator, so the whole entry is taken
        // as the id.
        int star = entry.lastIndexOf('*');
        int count = 1;
        String id = entry;
        if (star > 0) {
            // A non-numeric count falls back to 1, but the id is still cut at the '*':
            // "minecraft:arrow*x" gives one arrow.
            try { count = Integer.parseInt(entry.substring(star + 1).trim()); }
            catch (NumberFormatException ignored) { count = 1; }
            id = entry.substring(0, star).trim();
        }
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null || !BuiltInRegistries.f_257033_.m_7804_(rl)) {
            RkdCommand.LOGGER.warn("[RKD] Command battle loadout: unknown item '{}'", id);
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
        // The count is clamped to 1..max stack size: "*0" gives 1, and "*100" of a 64-stack item
        // gives 64.
        return new ItemStack(item, Math.max(1, Math.min(item.m_41459_(), count)));
    }

    /** The effective loadout as a mutable copy. */
    static List<String> describe() { return new ArrayList<>(effective()); }
}
