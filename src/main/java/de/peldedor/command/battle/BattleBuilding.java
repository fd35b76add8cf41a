/*
 * Represents one battle building in the world: type, team, origin corner, facing, simulated state
 * and the block parts from Blueprints. Geometry helpers derive center, core, door, rally point,
 * bounds and distances from the origin and type size. prepareSite levels the ground before
 * placement, stamp writes the blocks of the state's current stage only when the stage changed, and
 * addTickets adds or removes a chunk ticket at the core.
 */
package de.peldedor.command.battle;

import de.peldedor.command.sim.battle.BuildingState;
import de.peldedor.command.sim.battle.BuildingType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A building placed in the world: an origin, a facing, a state and its block parts. */
public final class BattleBuilding {

    public final int id;
    public final BuildingType type;
    public final BlockPos origin;
    public final Direction front;
    public final BuildingState state;
    /**
     * Built once in the constructor for this type, team and facing; each part's position is
     * relative to origin.
     */
    final List<Blueprints.Part> parts;

    /** Gathering point in front of the building. */
    Vec3 rally;
    boolean repairing;
    /** Stage currently stamped into the world, so we touch blocks only on change. */
    int stampedStage = -1;
    /** Pathfinding node index, {@code -1} while unassigned. */
    int node = -1;

    BattleBuilding(int id, BuildingType type, int team, BlockPos origin, Direction front) {
        this.id = id;
        this.type = type;
        this.origin = origin;
        this.front = front;
        this.state = new BuildingState(type, team);
        this.parts = Blueprints.build(type, team, front);
        Vec3 c = center();
        // Offset from the center by half() plus 6 times each component of front; with half() 4 the
        // factor is 10.
        this.rally = c.m_82520_(front.m_122429_() * (type.half() + 6), 0,
                front.m_122431_() * (type.half() + 6));
    }

    public int team() { return state.team; }

    public Vec3 center() {
        // Footprint center one block above the origin; for size 9 it lies 4.5 blocks in from the
        // origin on x and z.
        return new Vec3(origin.m_123341_() + type.size / 2.0, origin.m_123342_() + 1,
                origin.m_123343_() + type.size / 2.0);
    }

    public BlockPos core() {
        return origin.m_7918_(type.half(), 1, type.half());
    }

    /** Point just outside the front of the building. */
    public Vec3 door() {
        Vec3 c = center();
        return c.m_82520_(front.m_122429_() * (type.half() + 1.5), 0,
                front.m_122431_() * (type.half() + 1.5));
    }

    public AABB box() {
        return new AABB(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                origin.m_123341_() + type.size, origin.m_123342_() + type.height + 6,
                origin.m_123343_() + type.size);
    }

    public boolean contains(BlockPos p) {
        // Horizontal bounds are half-open, from origin up to origin plus size exclusive, while y
        // runs inclusive up to height plus 6, the top of box.
        return p.m_123341_() >= origin.m_123341_() && p.m_123341_() < origin.m_123341_() + type.size
                && p.m_123343_() >= origin.m_123343_() && p.m_123343_() < origin.m_123343_() + type.size
                && p.m_123342_() >= origin.m_123342_()
                && p.m_123342_() <= origin.m_123342_() + type.height + 6;
    }

    /** Closest point of the building footprint to {@code from} on the ground level. */
    public Vec3 closestPoint(Vec3 from) {
        // Clamps each coordinate into origin to origin plus size, so a point inside the footprint
        // maps to itself and distanceTo gives 0.
        double x = Math.max(origin.m_123341_(), Math.min(origin.m_123341_() + type.size, from.f_82479_));
        double z = Math.max(origin.m_123343_(), Math.min(origin.m_123343_() + type.size, from.f_82481_));
        return new Vec3(x, origin.m_123342_() + 1, z);
    }

    public double distanceTo(Vec3 p) {
        Vec3 c = closestPoint(p);
        double dx = c.f_82479_ - p.f_82479_;
        double dz = c.f_82481_ - p.f_82481_;
        // Horizontal distance only; y differences are ignored.
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Clears the build area and fills a foundation below it, with a one-block rim around the footprint. */
    void prepareSite(ServerLevel level) {
        BlockState fill = Blocks.f_50069_.m_49966_();
        BlockState top = Blocks.f_50546_.m_49966_();
        // Runs from -1 to size inclusive, adding one column on every side that forms the rim.
        for (int x = -1; x <= type.size; x++) {
            for (int z = -1; z <= type.size; z++) {
                boolean rim = x < 0 || z < 0 || x == type.size || z == type.size;
                int wx = origin.m_123341_() + x;
                int wz = origin.m_123343_() + z;
                // Clear the volume.
                for (int y = origin.m_123342_() + 1; y <= origin.m_123342_() + type.height + 8; y++) {
                    BlockPos p = new BlockPos(wx, y, wz);
                    // Rim columns are cleared only up to three blocks above the floor, inner
                    // columns up to height plus 8; air is skipped so unchanged blocks are not set.
                    if (!level.m_8055_(p).m_60795_() && (!rim || y <= origin.m_123342_() + 3)) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                // Fill downwards from the floor until solid ground.
                for (int y = origin.m_123342_(); y >= origin.m_123342_() - 6; y--) {
                    BlockPos p = new BlockPos(wx, y, wz);
                    BlockState cur = level.m_8055_(p);
                    // Stops at the first non-air block below the floor whose fluid-state check
                    // passes; the floor level itself is always written, so at most seven blocks
                    // per column are set.
                    if (!cur.m_60795_() && cur.m_60819_().m_76178_() && y < origin.m_123342_()) break;
                    // The floor block of a rim column gets the top state, all others the fill
                    // state.
                    level.m_7731_(p, y == origin.m_123342_() && rim ? top : fill,
                            2);
                }
            }
        }
    }

    void stamp(ServerLevel level) {
        int stage = state.stage();
        // Returning early on an unchanged stage avoids comparing every part on each call.
        if (stage == stampedStage) return;
        stampedStage = stage;
        for (Blueprints.Part part : parts) {
            BlockPos p = origin.m_121955_(part.rel());
            BlockState want = Blueprints.atStage(part, stage);
            // Parts that already hold the wanted state are not set again.
            if (level.m_8055_(p) != want) level.m_7731_(p, want, 3);
        }
    }

    void forceStamp(ServerLevel level) {
        // Clearing the marker makes stamp compare and write every part even if the stage is
        // unchanged, unless stage() itself is -1.
        stampedStage = -1;
        stamp(level);
    }

    void addTickets(ServerLevel level, boolean add) {
        ChunkPos cp = new ChunkPos(core());
        if (add) {
            // The removal below passes the same ticket type, chunk and arguments as this add, so
            // each add can be matched by a removal.
            level.m_7726_().m_8387_(BattleRegistry.BASE_TICKET, cp, 3, cp);
        } else {
            level.m_7726_().m_8438_(BattleRegistry.BASE_TICKET, cp, 3, cp);
        }
    }
}
