/*
 * Turns server FX event batches into client-side particles, sounds and short-lived effect state.
 * receive() handles each event in a batch as it arrives: it draws instant lines, zigzags and
 * puffs, or queues shots, meteors and popups in static lists. tick() then advances those queues
 * once per client tick and removes finished entries. At the start of each tick it resets the
 * particle and sound budgets, which line, puff, the shot trails and the sound helper use up.
 * Events received between ticks therefore share whatever budget the last tick left. Grid
 * coordinates become world positions through pos(), and clear() empties every queue but leaves the
 * budgets and caches alone.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.TdGame;
import de.peldedor.command.td.mc.TdCreepEntity;
import de.peldedor.command.td.mc.TdNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/** Client FX: resolves server event batches against vocab styles and plays world
 *  effects — flying shot projectiles, zigzag chains, splash puffs, kill/leak popups,
 *  meteor waves, frost sweeps, pings. Never parses vocab, never decides gameplay. */
public final class TdFx {
    // piece heights (blocks above floor) for FX endpoints
    static final float TOWER_TOP = 5.2f, AIR = 5.5f, GROUND = 1.2f;

    /** One in-flight projectile, ticked and drawn here. */
    static final class Shot {
        /**
         * age and life count client ticks, and tick() removes the shot once age reaches life.
         */
        TdData.FxStyle style; Vec3 from, to; int age, life;
    }
    /** +gold / -hp world popups. */
    public static final class Popup {
        /**
         * age counts ticks, and tick() drops the popup once age passes 26.
         */
        public Vec3 pos; public String text; public int color; public int age;
    }
    /** Ping marks. */
    public static final class PingMark {
        /**
         * x and y are grid coordinates passed to pos(), and the mark lives for 200 ticks.
         */
        public float x, y; public String name; public int color; public int age;
    }
    /** A falling meteor and its impact radius. */
    static final class Meteor {
        /**
         * age drives the falling height, and radius is twice the event value.
         */
        Vec3 at; int age; double radius;
    }

    /**
     * New shots are dropped once 800 are queued.
     */
    private static final List<Shot> SHOTS = new ArrayList<>();
    /**
     * Kill popups stop being added at 120 entries, but leak popups are always added.
     */
    public static final List<Popup> POPUPS = new ArrayList<>();
    private static final List<Meteor> METEORS = new ArrayList<>();
    /**
     * ping() keeps only the newest 12 marks.
     */
    public static final List<PingMark> PINGS = new ArrayList<>();
    /**
     * Meteor, frost, ping and creep-status particles do not draw from particleBudget.
     */
    private static int particleBudget, soundBudget;
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1f, 0.85f, 0.2f), 1.2f);
    /**
     * Both caches keep each id's first result, fallbacks included, so every id is resolved only
     * once.
     */
    private static final Map<String, ParticleOptions> PARTICLES = new HashMap<>();
    private static final Map<String, SoundEvent> SOUNDS = new HashMap<>();

    private TdFx() {}

    public static void clear() {
        SHOTS.clear(); POPUPS.clear(); METEORS.clear(); PINGS.clear();
    }

    /** Vocab-id → registry particle; fancy styles can use "dust:r,g,b,size". */
    static ParticleOptions particle(String id) {
        // For "dust:0.45,0.85,0.2,1.1" this gives colour (0.45, 0.85, 0.2) at size 1.1, and the
        // size defaults to 1 when only three parts are given. A bad number, too few parts or an
        // invalid resource id throws, which is caught and falls through to the fallback.
        return PARTICLES.computeIfAbsent(id, k -> {
            try {
                if (k.startsWith("dust:")) {
                    String[] p = k.substring(5).split(",");
                    return new DustParticleOptions(new Vector3f(
                            Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2])),
                            p.length > 3 ? Float.parseFloat(p[3]) : 1f);
                }
                // Only a SimpleParticleType can be used without extra parameters, so any other
                // registered type also gets the fallback.
                ParticleType<?> t = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(k));
                if (t instanceof SimpleParticleType s) return s;
            } catch (RuntimeException ignored) {}
            // This single fallback particle covers unknown, non-simple and unparsable ids.
            return ParticleTypes.f_123797_;
        });
    }

    /**
     * A null or empty id returns null, which the sound helper treats as silence. An unregistered
     * id maps to a fixed fallback event.
     */
    static SoundEvent sound(String id) {
        if (id == null || id.isEmpty()) return null;
        return SOUNDS.computeIfAbsent(id, k -> {
            var s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(k));
            return s != null ? s : SoundEvents.f_12490_.m_203334_();
        });
    }

    /**
     * Grid x maps to world x and grid y to world z, and h is a height above the arena floor.
     */
    static Vec3 pos(float cx, float cy, float h) {
        return new Vec3(TdClientState.wx(cx), TdClientState.floorY + h,
                TdClientState.wz(cy));
    }

    // ---- net in: apply event batch --------------------------------------------------------
    public static void ping(TdNet.Ping p) {
        PingMark m = new PingMark();
        // OR-ing in 0xFF000000 forces full alpha whatever the sent colour is.
        m.x = p.x(); m.y = p.y(); m.name = p.name(); m.color = 0xFF000000 | p.color();
        PINGS.add(m);
        while (PINGS.size() > 12) PINGS.remove(0);
    }

    public static void receive(TdNet.Fx pk) {
        // Packets are ignored while the game is inactive or no level is loaded.
        if (!TdClientState.active) return;
        var mc = Minecraft.m_91087_();
        var level = mc.f_91073_;
        if (level == null) return;
        var r = level.f_46441_;
        TdGame.EventType[] types = TdGame.EventType.values();
        TdData data = TdData.builtin();
        for (TdNet.FxEvent e : pk.events()) {
            // Out-of-range ordinals are clamped: -1 becomes the first type and 99 becomes the
            // last.
            TdGame.EventType t = types[Math.max(0, Math.min(types.length - 1, e.type()))];
            TdData.FxStyle st = data.fxStyle(e.fx());
            switch (t) {
                case SHOT -> {
                    Vec3 from = pos(e.x1(), e.y1(), TOWER_TOP);
                    Vec3 to   = pos(e.x2(), e.y2(), e.air2() ? AIR + 0.6f : GROUND);
                    // instant styles draw the whole line at once
                    if (e.value() <= 0.01f || st.trail.equals("instant")) {
                        line(level, from, to, particle(st.particle), 0.4);
                        puff(level, to, particle(st.impact), 3, 0.15);
                    } else {
                        Shot s = new Shot();
                        s.style = st; s.from = from; s.to = to;
                        // The lifetime in ticks is round(value × 20), so 0.35 s gives 7 ticks,
                        // with a minimum of 1.
                        s.life = Math.max(1, Math.round(e.value() * 20));
                        if (SHOTS.size() < 800) SHOTS.add(s);
                    }
                    // The shot sound plays even if the shot was dropped for the cap. The pitch
                    // varies by up to ±0.075.
                    sound(level, from, sound(st.sound), st.volume,
                            st.pitch + (r.m_188501_() - 0.5f) * 0.15f);
                }
                case CHAIN -> {
                    // A value below 0.5 marks the first link, which starts at the tower top. Later
                    // links start at the previous creep's height.
                    Vec3 from = e.value() < 0.5f
                            ? pos(e.x1(), e.y1(), TOWER_TOP + 0.6f)
                            : pos(e.x1(), e.y1(), e.air1() ? AIR + 0.8f : GROUND + 0.4f);
                    zigzag(level, from, pos(e.x2(), e.y2(), e.air2() ? AIR + 0.8f : GROUND + 0.4f),
                            r, particle(st.particle));
                    // Only the first link plays a sound, so a long chain makes a single sound.
                    if (e.value() < 0.5f) {
                        sound(level, from, sound(st.sound), st.volume, st.pitch);
                    }
                }
                case SPLASH -> {
                    Vec3 at = pos(e.x1(), e.y1(), GROUND);
                    // The splash particle is optional. Ids ending in "explosion" emit one particle
                    // instead of ten, and value scales the spread.
                    if (!st.splash.isEmpty())
                        puff(level, at, particle(st.splash),
                                st.splash.endsWith("explosion") ? 1 : 10, e.value() * 1.3);
                    puff(level, at, particle(st.impact), 6, e.value() * 1.2);
                }
                case KILL -> {
                    // The height comes from air2 even though the position comes from x1/y1.
                    Vec3 at = pos(e.x1(), e.y1(), e.air2() ? AIR : GROUND);
                    puff(level, at, ParticleTypes.f_123759_, 4, 0.3);
                    puff(level, at, GOLD, 3, 0.3);
                    Popup p = new Popup();
                    // The reward is truncated for display, so 12.7 shows as "+12".
                    p.pos = at.m_82520_(0, 1.4, 0); p.text = "+" + (int) e.value(); p.color = 0xFFFFD34D;
                    if (POPUPS.size() < 120) POPUPS.add(p);
                    sound(level, at, SoundEvents.f_11871_,
                            0.12f, 1.6f + r.m_188501_() * 0.3f);
                }
                case LEAK -> {
                    Vec3 at = pos(e.x1(), e.y1(), e.air2() ? AIR : GROUND);
                    puff(level, at, ParticleTypes.f_123789_, 25, 0.6);
                    Popup p = new Popup();
                    // The leak popup shows the lives lost with a heart and plays no sound.
                    p.pos = at.m_82520_(0, 2, 0); p.text = "-" + (int) e.value() + " \u2665";
                    p.color = 0xFFFF4040;
                    POPUPS.add(p);
                }
                case METEOR -> {
                    Meteor m = new Meteor();
                    m.at = pos(e.x1(), e.y1(), GROUND);
                    m.radius = e.value() * 2f;
                    METEORS.add(m);
                    // The fall sound plays 20 blocks above the impact point.
                    sound(level, m.at.m_82520_(0, 20, 0), SoundEvents.f_11705_,
                            1f, 0.5f);
                }
                case FROST_WAVE -> {
                    TdField f = TdClientState.field;
                    // Without a field the whole wave, sound included, is skipped. The break leaves
                    // only the switch.
                    if (f == null) break;
                    // 260 particles are scattered uniformly over the grid at 1.5 to 5.5 blocks
                    // above the floor, with no budget check.
                    for (int i = 0; i < 260; i++) {
                        double x = TdClientState.wx(r.m_188500_() * f.gw);
                        double z = TdClientState.wz(r.m_188500_() * f.gh);
                        level.m_7106_(ParticleTypes.f_175821_, x, TdClientState.floorY + 1.5
                                + r.m_188500_() * 4.0, z, 0, -0.05, 0);
                    }
                    // Both sounds play at the field centre, 4 blocks up.
                    Vec3 c = pos(f.gw / 2f, f.gh / 2f, 4f);
                    sound(level, c, SoundEvents.f_144200_, 1f, 0.6f);
                    sound(level, c, SoundEvents.f_11983_, 0.8f, 0.5f);
                }
                case SPLIT -> puff(level, pos(e.x1(), e.y1(), GROUND),
                        ParticleTypes.f_123753_, 12, 0.4);
                case REVIVE -> {
                    Vec3 at = pos(e.x1(), e.y1(), GROUND);
                    puff(level, at, ParticleTypes.f_123746_, 10, 0.4);
                    sound(level, at, SoundEvents.f_12423_, 0.5f, 0.6f);
                }
                default -> {}
            }
        }
    }

    // ---- per-tick simulation --------------------------------------------------------------
    public static void tick() {
        // The budgets are reset before the activity check, so they refill even while inactive.
        particleBudget = 400;
        soundBudget = 6;
        var mc = Minecraft.m_91087_();
        var level = mc.f_91073_;
        if (level == null || !TdClientState.active) return;
        var r = level.f_46441_;
        // let the world renderer emit its particles for this tick
        TdWorldRender.particleTick(level, level.m_46467_());
        // projectiles
        var it = SHOTS.iterator();
        while (it.hasNext()) {
            Shot s = it.next();
            s.age++;
            // t0 and t1 bound this tick's stretch of flight. With life 7 and age 3 they are 2/7
            // and 3/7, and three particles fill the gap at 1/6, 1/2 and 5/6 of it.
            double t0 = (double) (s.age - 1) / s.life;
            double t1 = Math.min(1, (double) s.age / s.life);
            Vec3 a = lerpArc(s, t0), b = lerpArc(s, t1);
            ParticleOptions p = particle(s.style.particle);
            // Once the budget runs out the shot still advances; it just draws nothing.
            for (int i = 0; i < 3 && particleBudget-- > 0; i++) {
                Vec3 q = a.m_165921_(b, (i + 0.5) / 3.0);
                level.m_7106_(p, q.f_82479_, q.f_82480_, q.f_82481_, 0, 0, 0);
            }
            // On arrival the shot leaves an impact puff and is removed.
            if (s.age >= s.life) {
                puff(level, s.to, particle(s.style.impact), 4, 0.25);
                it.remove();
            }
        }
        // meteors: fall, then crater pulse
        var mi = METEORS.iterator();
        while (mi.hasNext()) {
            Meteor m = mi.next();
            m.age++;
            // h = 22 − 1.6 × age is 1.2 at age 13 and clamps to 0 at age 14, when the meteor
            // lands.
            double h = Math.max(0, 22 - m.age * 1.6); // ~14 ticks to ground
            // The meteor comes in diagonally, and its offset from the target shrinks with h.
            Vec3 p = m.at.m_82520_(-h * 0.4, h, -h * 0.2);
            for (int i = 0; i < 6; i++) {
                level.m_7106_(i % 2 == 0 ? ParticleTypes.f_123744_
                                : ParticleTypes.f_123755_,
                        p.f_82479_ + r.m_188583_() * 0.3, p.f_82480_ + r.m_188583_() * 0.3,
                        p.f_82481_ + r.m_188583_() * 0.3, 0, 0.02, 0);
            }
            if (h <= 0) {
                level.m_7106_(ParticleTypes.f_123812_, m.at.f_82479_, m.at.f_82480_, m.at.f_82481_, 0, 0, 0);
                for (int i = 0; i < 60; i++) {
                    // The angle is random and the distance uniform up to radius, so particles
                    // bunch towards the centre.
                    double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * m.radius;
                    level.m_7106_(i % 3 == 0 ? ParticleTypes.f_123756_
                                    : ParticleTypes.f_123744_,
                            m.at.f_82479_ + Math.cos(a) * d, m.at.f_82480_ + 0.2, m.at.f_82481_ + Math.sin(a) * d,
                            0, 0.1, 0);
                }
                // The impact sound is played directly and bypasses the sound budget.
                level.m_7785_(m.at.f_82479_, m.at.f_82480_, m.at.f_82481_,
                        SoundEvents.f_11913_,
                        SoundSource.NEUTRAL, 1.5f, 0.7f, false);
                mi.remove();
            }
        }
        // popups
        POPUPS.removeIf(p -> ++p.age > 26);
        // pings: particle column for ~10s
        var pi = PINGS.iterator();
        while (pi.hasNext()) {
            var p = pi.next();
            p.age++;
            if (p.age > 200) { pi.remove(); continue; }
            // Every fifth tick a column of six particles spaced 0.8 blocks apart is drawn.
            if (p.age % 5 == 0) {
                Vec3 at = pos(p.x, p.y, GROUND);
                for (int i = 0; i < 6; i++) {
                    level.m_7106_(ParticleTypes.f_123810_, at.f_82479_,
                            at.f_82480_ + i * 0.8, at.f_82481_, 0, 0.05, 0);
                }
            }
        }
        // creep status particles at the entity itself, one per status bit
        if (mc.f_91074_ != null && level.m_46467_() % 4 == 0) {
            // Only creeps within 64 blocks of the player's box are scanned.
            AABB box = mc.f_91074_.m_20191_().m_82400_(64);
            int n = 0;
            for (TdCreepEntity e : level.m_45976_(TdCreepEntity.class, box)) {
                // The check runs before the increment, so at most 61 creeps get status particles.
                if (n++ > 60) break;
                // Each flag rolls on its own: slow and poison have a 1 in 2 chance, boss a 1 in 3.
                if (e.has(TdCreepEntity.F_SLOW) && r.m_188503_(2) == 0)
                    level.m_7106_(ParticleTypes.f_175821_, e.m_20185_() + r.m_188583_() * 0.2,
                            e.m_20186_() + e.m_20206_() * 0.7,
                            e.m_20189_() + r.m_188583_() * 0.2, 0, -0.02, 0);
                if (e.has(TdCreepEntity.F_POISON) && r.m_188503_(2) == 0)
                    level.m_7106_(particle("dust:0.45,0.85,0.2,1.1"),
                            e.m_20185_() + r.m_188583_() * 0.2,
                            e.m_20186_() + e.m_20206_() * 0.8, e.m_20189_() + r.m_188583_() * 0.2,
                            0, 0.02, 0);
                if (e.has(TdCreepEntity.F_BOSS) && r.m_188503_(3) == 0)
                    level.m_7106_(ParticleTypes.f_175834_,
                            e.m_20185_() + r.m_188583_() * 0.4, e.m_20186_() + 0.2,
                            e.m_20189_() + r.m_188583_() * 0.4, 0, 0.02, 0);
            }
        }
    }

    private static Vec3 lerpArc(Shot s, double t) {
        Vec3 p = s.from.m_165921_(s.to, t);
        if (s.style.trail.equals("arc")) {
            // The arc is a sine bump that peaks at t = 0.5 at a quarter of the shot distance,
            // capped at 4. A 10-block shot rises 2.5 blocks; shots of 16 blocks or more rise 4.
            p = p.m_82520_(0, Math.sin(Math.PI * t) * Math.min(4, s.from.m_82554_(s.to) * 0.25), 0);
        }
        return p;
    }

    private static void line(ClientLevel level, Vec3 a, Vec3 b, ParticleOptions p, double step) {
        double len = a.m_82554_(b);
        // The line has len/step segments, truncated and capped at 60, and draws n + 1 points
        // including both ends. A zero length gives n = 0, and Math.max avoids dividing by zero,
        // leaving one particle at a.
        int n = (int) Math.min(60, len / step);
        for (int i = 0; i <= n && particleBudget-- > 0; i++) {
            Vec3 q = a.m_165921_(b, (double) i / Math.max(1, n));
            level.m_7106_(p, q.f_82479_, q.f_82480_, q.f_82481_, 0, 0, 0);
        }
    }

    private static void zigzag(ClientLevel level, Vec3 a, Vec3 b,
            RandomSource r, ParticleOptions p) {
        Vec3 prev = a;
        // The path has five segments. The four inner joints get Gaussian jitter of 0.35, and both
        // ends stay exact.
        int seg = 5;
        for (int k = 1; k <= seg; k++) {
            Vec3 q = a.m_165921_(b, (double) k / seg);
            if (k < seg) q = q.m_82520_(r.m_188583_() * 0.35, r.m_188583_() * 0.35,
                    r.m_188583_() * 0.35);
            line(level, prev, q, p, 0.3);
            prev = q;
        }
    }

    private static void puff(ClientLevel level, Vec3 at, ParticleOptions p, int n, double spread) {
        var r = level.f_46441_;
        for (int i = 0; i < n && particleBudget-- > 0; i++) {
            // The spread is Gaussian, halved vertically, with a slight upward drift.
            level.m_7106_(p, at.f_82479_ + r.m_188583_() * spread, at.f_82480_ + r.m_188583_() * spread * 0.5,
                    at.f_82481_ + r.m_188583_() * spread, 0, 0.02, 0);
        }
    }

    private static void sound(ClientLevel level, Vec3 at, SoundEvent s,
            float vol, float pitch) {
        // A null sound returns without using the budget. Otherwise each call uses one of the six
        // per-tick plays.
        if (s == null || soundBudget-- <= 0) return;
        level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, s, SoundSource.NEUTRAL,
                vol, pitch, false);
    }
}
