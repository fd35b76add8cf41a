package de.peldedor.command.sim.map;

import java.util.Locale;

/** Movement classes the reachability/bridge/tunnel checks run against. */
public enum VehicleClass {
  INFANTRY(true),
  WHEELED(true),
  TRACKED(true),
  WALKER_LIGHT(true),
  WALKER_HEAVY(true),
  WALKER_TRANSPORT(true),
  SHIP(false);

  /** true for land-bound classes. */
  public final boolean ground;

  VehicleClass(boolean ground) { this.ground = ground; }

  /** Bit mask for fitMask bitsets. */
  public int bit() { return 1 << ordinal(); }

  /**
   * With the seven constants this is 127.
   */
  public static int all() { return (1 << values().length) - 1; }

  public static int groundMask() {
    int m = 0;
    for (VehicleClass c : values()) if (c.ground) m |= c.bit();
    return m;
  }

  public String id() { return name().toLowerCase(Locale.ROOT); }
}
