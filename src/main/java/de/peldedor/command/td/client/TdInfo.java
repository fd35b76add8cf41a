/*
 * Builds the lines of text shown as info for towers, creeps, power-ups, shop items, relics and
 * abilities, each public method returning a new list with one Component per displayed line. Text
 * comes from localization keys under "td.rkdcommand." plus numbers passed through fmt, and stat
 * pairs are built by kv. Tower and creep info both read the attack-versus-armor factors from
 * Damage: towers list which armor they beat or struggle against, creeps list which attacks beat
 * their armor. Prices, costs and wave scaling are read from the static client state in
 * TdClientState, so those lines follow whatever that state holds when called.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.td.Ability;
import de.peldedor.command.td.Damage;
import de.peldedor.command.td.PowerUp;
import de.peldedor.command.td.ShopItem;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Info texts ("what does this do?") for towers, creeps, power-ups, items,
 * relics and abilities.
 */
public final class TdInfo {

    private TdInfo() {}

    // ---- formatting ----

    /** Short, readable number: 25 -> "25", 2.50 -> "2.5", 1234 -> "1234". */
    static String fmt(double v) {
        // Values of 100 or more, or within 0.05 of a whole number, print as an integer: 2.97 gives
        // "3", 150.4 gives "150", while 2.5 gives "2.5". Locale.ROOT keeps the decimal point a '.'
        // whatever the player's locale.
        if (v >= 100 || Math.abs(v - Math.round(v)) < 0.05) return String.valueOf(Math.round(v));
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** "Stat: value" with a label and a value part. */
    static Component kv(String key, String value, ChatFormatting color) {
        // The label is a stat key shown in gray; only the ": value" part takes the given color.
        return Component.m_237115_("td.rkdcommand.stat." + key).m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(": " + value).m_130940_(color));
    }

    // ---- effectiveness matrix (attack type vs armor type) ----

    /** Color-coded strength and weakness lines; a line is left out if it would be empty. */
    public static List<Component> effectiveness(Damage.Attack a) {
        // Both lines start as just a prefix, and armor entries are appended during the loop; the
        // any flags decide whether each line reaches the result.
        MutableComponent good = Component.m_237113_("✔ ").m_130940_(ChatFormatting.GREEN);
        MutableComponent bad = Component.m_237113_("✘ ").m_130940_(ChatFormatting.RED);
        boolean anyGood = false, anyBad = false;
        for (Damage.Armor r : Damage.Armor.values()) {
            // A factor of 1.25 or more counts as a strength and 0.6 or less as a weakness, so
            // factors in between appear on neither line; a factor of 1.5 shows as "150%".
            double f = Damage.factor(a, r);
            Component n = Component.m_237115_("td.rkdcommand.armor." + r.name().toLowerCase(Locale.ROOT))
                    .m_130946_(" " + Math.round(f * 100) + "%  ");
            if (f >= 1.25) {
                good.m_7220_(n.m_6881_().m_130940_(ChatFormatting.GREEN));
                anyGood = true;
            } else if (f <= 0.6 && a != Damage.Attack.CHAOS) {
                bad.m_7220_(n.m_6881_().m_130940_(ChatFormatting.RED));
                anyBad = true;
            }
        }
        List<Component> l = new ArrayList<>();
        if (anyGood) l.add(good);
        if (anyBad) l.add(bad);
        return l;
    }

    // ---- tower ----

    /** Ability line: the special that a level brings with it. */
    static Component special(TdData.TowerDef d, TdData.Level l, TdData.Kind k) {
        // Kinds without a special line give null, which tower() checks before adding; splash is
        // shown doubled, the same way range is shown.
        return switch (k) {
            case SPLASH -> kv("splash", fmt(l.splash * 2), ChatFormatting.WHITE);
            // Slow is a fraction shown as a percent with its duration, e.g. 0.3 and 2 give "30% ·
            // 2s".
            case SLOW -> kv("slow", Math.round(l.slow * 100) + "% · " + fmt(l.slowTime) + "s", ChatFormatting.AQUA);
            case POISON -> kv("poison", fmt(l.poisonDps) + "/s · " + fmt(l.poisonTime) + "s", ChatFormatting.GREEN);
            case CHAIN -> kv("jumps", String.valueOf(l.jumps), ChatFormatting.YELLOW);
            case MULTI -> kv("targets", String.valueOf(l.targets), ChatFormatting.WHITE);
            // The aura speed label is resolved to a plain string here because both bonuses share
            // one value string inside a single kv line.
            case AURA -> kv("aura_damage",
                    "+" + Math.round(l.auraDamage * 100) + "% · " + Component.m_237115_("td.rkdcommand.stat.aura_speed").getString()
                            + " +" + Math.round(l.auraSpeed * 100) + "%", ChatFormatting.GOLD);
            default -> null;
        };
    }

    /** Full tower info block; {@code costLine} adds what the next step costs. */
    public static List<Component> tower(TdData.TowerDef d, int level, int branched, boolean costLine) {
        List<Component> l = new ArrayList<>();
        // Clamping lets level 0 (an unbuilt tower) show level-1 stats and treats a negative branch
        // index as branch 0.
        TdData.Level s = d.level(Math.max(1, level), Math.max(0, branched));
        TdData.Kind k = d.kindAt(Math.max(1, level), Math.max(0, branched));
        MutableComponent title = Component.m_237115_("td.rkdcommand.tower." + d.id);
        // The level suffix appears only for built towers.
        if (level > 0) title.m_130946_(" · ").m_7220_(Component.m_237110_("td.rkdcommand.hud.level", level + "/" + d.maxLevel()));
        // A branch name is added only when a branch index is given, the current level is a branch
        // level and that level has a name.
        if (branched >= 0 && d.branchLevel(level) && s.name != null)
            title.m_130946_(" · ").m_7220_(Component.m_237115_("td.rkdcommand.branch." + s.name));
        l.add(title);
        // role + which targets it can hit (ground, air or both)
        l.add(Component.m_237115_("td.rkdcommand.role." + d.role).m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(Component.m_237113_(" · ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237115_(d.ground && d.air ? "td.rkdcommand.targets.both"
                        : d.air ? "td.rkdcommand.targets.air" : "td.rkdcommand.targets.ground")
                        .m_130940_(ChatFormatting.GRAY)));
        l.add(Component.m_237115_("td.rkdcommand.tower." + d.id + ".desc").m_130940_(ChatFormatting.GRAY));
        // Aura towers show only their range here; every other kind gets attack type,
        // effectiveness, DPS, damage, range and speed.
        if (k == TdData.Kind.AURA) {
            l.add(kv("range", fmt(s.range * 2), ChatFormatting.WHITE));
        } else {
            l.add(Component.m_237115_("td.rkdcommand.attack." + d.attack.name().toLowerCase(Locale.ROOT))
                    .m_130940_(ChatFormatting.YELLOW));
            for (Component c : effectiveness(d.attack)) l.add(c);
            // DPS is damage per period, times targets for MULTI, plus poison per second for
            // POISON: damage 10, period 0.5 and 3 targets give 20 × 3 = 60.
            double dps = (s.damage / s.period) * (k == TdData.Kind.MULTI ? s.targets : 1)
                    + (k == TdData.Kind.POISON ? s.poisonDps : 0);
            l.add(kv("dps", fmt(dps), ChatFormatting.WHITE).m_6881_()
                    .m_7220_(Component.m_237113_("  ")).m_7220_(kv("damage", fmt(s.damage), ChatFormatting.WHITE)));
            // Speed is attacks per second, 1 / period: a period of 0.8 shows "1.3".
            l.add(kv("range", fmt(s.range * 2), ChatFormatting.WHITE).m_6881_()
                    .m_7220_(Component.m_237113_("  ")).m_7220_(kv("speed", fmt(1.0 / s.period), ChatFormatting.WHITE)));
        }
        Component sp = special(d, s, k);
        if (sp != null) l.add(sp);
        // Cost section has three cases: unbuilt shows the level-1 cost, below max shows the next
        // step, and at max shows the max marker.
        if (costLine) {
            if (level <= 0) {
                l.add(Component.m_237113_("◆ " + TdClientState.cost(d, 1)).m_130940_(ChatFormatting.GOLD));
            } else if (level < d.maxLevel()) {
                // When the next level is a branch level, each branch gets a choice line with its
                // own cost and a description line, instead of a single next-level line.
                if (d.branchLevel(level + 1)) {
                    for (int b = 0; b < d.branches.length; b++) {
                        TdData.Level nb = d.branches[b];
                        l.add(Component.m_237110_("td.rkdcommand.info.branch_choice",
                                Component.m_237115_("td.rkdcommand.branch." + nb.name),
                                TdClientState.cost(d, level + 1, b)).m_130940_(ChatFormatting.LIGHT_PURPLE));
                        l.add(Component.m_237115_("td.rkdcommand.branch." + nb.name + ".desc")
                                .m_130940_(ChatFormatting.DARK_PURPLE));
                    }
                } else {
                    // Only increases in damage and range are listed after the next-level cost;
                    // equal or lower values add nothing, and range is doubled like above, so 3 to
                    // 3.5 shows "+1".
                    TdData.Level n = d.level(level + 1);
                    MutableComponent next = Component.m_237110_("td.rkdcommand.info.next", TdClientState.cost(d, level + 1))
                            .m_130940_(ChatFormatting.GOLD);
                    if (n.damage > s.damage)
                        next.m_7220_(Component.m_237113_("  +" + fmt(n.damage - s.damage) + " ")
                                .m_130940_(ChatFormatting.GREEN))
                                .m_7220_(Component.m_237115_("td.rkdcommand.stat.damage").m_130940_(ChatFormatting.GREEN));
                    if (n.range > s.range)
                        next.m_7220_(Component.m_237113_("  +" + fmt((n.range - s.range) * 2) + " ")
                                .m_130940_(ChatFormatting.GREEN))
                                .m_7220_(Component.m_237115_("td.rkdcommand.stat.range").m_130940_(ChatFormatting.GREEN));
                    l.add(next);
                }
            } else {
                l.add(Component.m_237115_("td.rkdcommand.hud.max").m_130940_(ChatFormatting.GOLD));
            }
        }
        return l;
    }

    // ---- creep ----

    /** Creep info: armor, resistances and abilities; {@code wave} adds HP/bounty. */
    public static List<Component> creep(TdData.CreepDef c, int wave) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237115_("td.rkdcommand.creep." + c.id));
        l.add(Component.m_237110_("td.rkdcommand.info.armor",
                Component.m_237115_("td.rkdcommand.armor." + c.armorType.name().toLowerCase(Locale.ROOT)),
                fmt(c.armor)).m_130940_(ChatFormatting.GRAY));
        // what reliably cracks this armor type (≥125%)
        MutableComponent weak = Component.m_237115_("td.rkdcommand.info.weak_to").m_130940_(ChatFormatting.GREEN);
        for (Damage.Attack a : Damage.Attack.values())
            if (a != Damage.Attack.CHAOS && Damage.factor(a, c.armorType) >= 1.25 && !(c.immune && a == Damage.Attack.MAGIC))
                weak.m_130946_(" ").m_7220_(Component.m_237115_("td.rkdcommand.attack." + a.name().toLowerCase(Locale.ROOT)));
        l.add(weak);
        // Each tag maps to a key under td.rkdcommand.ability_creep and is shown in this fixed
        // order as a bullet line.
        List<String> ab = new ArrayList<>();
        if (c.air) ab.add("air");
        if (c.immune) ab.add("immune");
        if (c.healAura > 0) ab.add("healer");
        if (c.splitInto != null) ab.add("splits");
        if (c.revive > 0) ab.add("undead");
        if (c.boss) ab.add("boss");
        // Creeps with speed 2 or more are tagged fast.
        if (c.speed >= 2) ab.add("fast");
        for (String a : ab)
            l.add(Component.m_237113_("• ").m_7220_(Component.m_237115_("td.rkdcommand.ability_creep." + a))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        // HP and bounty appear only for a positive wave and only once rules are known; otherwise
        // the list ends with the tags.
        if (wave > 0 && TdClientState.rules != null) {
            TdRules r = TdClientState.rules;
            // HP is wave scale × base HP × player factor × map HP multiplier: 2 × 100 × 1.5 × 1
            // gives 300.
            double hp = r.waveHpScale(wave) * c.hp * r.playerFactor()
                    * TdData.builtin().map(r.map).hp;
            // Bounty is the wave bounty scale times the creep's base bounty, while lives are shown
            // unscaled.
            l.add(Component.m_237110_("td.rkdcommand.info.hp_bounty",
                    fmt(hp), fmt(r.waveBounty(wave) * c.bounty), c.lives).m_130940_(ChatFormatting.GOLD));
        }
        return l;
    }

    // ---- power-up ----

    public static List<Component> powerUp(PowerUp p, int level) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237115_("td.rkdcommand.powerup." + p.id()).m_130946_(" " + level + "/" + p.max));
        // A perLevel below 1 is read as a fraction and shown ×100: 0.05 at level 3 gives "5" per
        // level and "15" in total, while values of 1 or more are shown unchanged.
        l.add(Component.m_237110_("td.rkdcommand.powerup." + p.id() + ".desc",
                fmt(p.perLevel * (p.perLevel < 1 ? 100 : 1)),
                fmt(p.perLevel * level * (p.perLevel < 1 ? 100 : 1))).m_130940_(ChatFormatting.GRAY));
        // The next-level price appears only below max level.
        if (level < p.max) l.add(Component.m_237110_("td.rkdcommand.info.price", p.price(level + 1))
                .m_130940_(ChatFormatting.GOLD));
        // Sell-back is half the current level's price using integer division, so 75 gives 37.
        if (level > 0) l.add(Component.m_237110_("td.rkdcommand.info.sellback", p.price(level) / 2)
                .m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }

    // ---- items / relics / abilities ----

    public static List<Component> item(ShopItem it, int wave) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237115_("td.rkdcommand.item." + it.id()));
        l.add(Component.m_237115_("td.rkdcommand.item." + it.id() + ".desc").m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237115_("td.rkdcommand.item.type." + it.type.name().toLowerCase(Locale.ROOT))
                .m_130940_(ChatFormatting.DARK_AQUA));
        // The price depends on the wave passed in.
        l.add(Component.m_237110_("td.rkdcommand.info.price", it.price(wave)).m_130940_(ChatFormatting.GOLD));
        l.add(Component.m_237115_("td.rkdcommand.info.item_sellback").m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }

    public static List<Component> relic(TdData.RelicDef r) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237115_("td.rkdcommand.relic." + r.id));
        l.add(Component.m_237115_("td.rkdcommand.rarity." + r.rarity).m_130940_(rarityColor(r.rarity)));
        // The same fraction rule as power-ups: 0.2 shows as "20", 3 stays "3".
        String val = r.value < 1 ? fmt(r.value * 100) : fmt(r.value);
        l.add(Component.m_237110_("td.rkdcommand.relic_effect." + r.effect, val).m_130940_(ChatFormatting.GRAY));
        return l;
    }

    /**
     * Unlisted rarities fall back to white, while a null rarity makes the string switch throw a
     * NullPointerException.
     */
    public static ChatFormatting rarityColor(String rarity) {
        return switch (rarity) {
            case "rare" -> ChatFormatting.AQUA;
            case "epic" -> ChatFormatting.LIGHT_PURPLE;
            case "legendary" -> ChatFormatting.GOLD;
            default -> ChatFormatting.WHITE;
        };
    }

    public static List<Component> ability(Ability a, int cooldownTicks) {
        List<Component> l = new ArrayList<>();
        l.add(Component.m_237115_("td.rkdcommand.ability." + a.id()));
        l.add(Component.m_237115_("td.rkdcommand.ability." + a.id() + ".desc").m_130940_(ChatFormatting.GRAY));
        l.add(Component.m_237110_("td.rkdcommand.info.cooldown", a.cooldown).m_130940_(ChatFormatting.DARK_AQUA));
        // Remaining time is shown only while ticks are left, formatted by TdHud.time.
        if (cooldownTicks > 0)
            l.add(Component.m_237110_("td.rkdcommand.info.ready_in", TdHud.time(cooldownTicks))
                    .m_130940_(ChatFormatting.RED));
        return l;
    }
}
