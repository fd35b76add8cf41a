/*
 * Keeps one width/height/climb/safeDrop profile per vehicle class, seeded with defaults in the
 * constructor and replaceable through set. The queries look only at ground classes: the largest
 * width or height, and a fit mask that ORs in each class's bit when its size plus MARGIN fits a
 * clearance. encode compares every entry with a fresh default instance and writes out only the
 * ones that differ.
 */
package de.peldedor.command.sim.map;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Per-class vehicle dimensions (width, height, climb, safeDrop). Clearance
 * checks use width/height + MARGIN.
 */
public final class VehicleProfiles {
  /**
   * Added to both width and height in fitMask, so WHEELED (3x3) needs a clearance of at least 4x4.
   */
  public static final int MARGIN = 1;

  public record Profile(int width, int height, int climb, int safeDrop) {}

  private final EnumMap<VehicleClass, Profile> map = new EnumMap<>(VehicleClass.class);

  public VehicleProfiles() {
    map.put(VehicleClass.INFANTRY,         new Profile(1, 2, 1, 3));
    map.put(VehicleClass.WHEELED,          new Profile(3, 3, 1, 1));
    map.put(VehicleClass.TRACKED,          new Profile(4, 3, 1, 2));
    map.put(VehicleClass.WALKER_LIGHT,     new Profile(3, 6, 2, 3));
    map.put(VehicleClass.WALKER_HEAVY,     new Profile(5, 9, 3, 4));
    map.put(VehicleClass.WALKER_TRANSPORT, new Profile(7, 12, 3, 4));
    map.put(VehicleClass.SHIP,             new Profile(5, 5, 2, 0));
  }

  public Profile get(VehicleClass c) { return map.get(c); }

  /**
   * Replaces any existing profile for the class and returns this, so overrides can be chained.
   */
  public VehicleProfiles set(VehicleClass c, Profile p) { map.put(c, p); return this; }

  public Map<VehicleClass, Profile> asMap() { return Collections.unmodifiableMap(map); }

  /** Max ground vehicle width. */
  public int maxGroundWidth() {
    int w = 0;
    // SHIP is skipped because it is not ground; with the defaults this yields 7, from
    // WALKER_TRANSPORT.
    for (var e : map.entrySet()) if (e.getKey().ground) w = Math.max(w, e.getValue().width());
    return w;
  }

  public int maxGroundHeight() {
    int h = 0;
    for (var e : map.entrySet()) if (e.getKey().ground) h = Math.max(h, e.getValue().height());
    return h;
  }

  /** Ground vehicle classes fitting a clearance (width+margin, height+margin). */
  public int fitMask(int clearWidth, int clearHeight) {
    int m = 0;
    for (var e : map.entrySet()) {
      if (!e.getKey().ground) continue;
      Profile p = e.getValue();
      // Example: a 5x4 clearance fits INFANTRY (needs 2x3), WHEELED (4x4) and TRACKED (5x4), but
      // not WALKER_LIGHT, which needs height 7.
      if (p.width() + MARGIN <= clearWidth && p.height() + MARGIN <= clearHeight) m |= e.getKey().bit();
    }
    return m;
  }

  /** Only non-default overrides, e.g. " vc.tracked=5x3x1x2". */
  public String encode() {
    StringBuilder sb = new StringBuilder();
    VehicleProfiles def = new VehicleProfiles();
    for (var e : map.entrySet()) {
      // Record equality compares all four fields, so an override equal to the default is omitted;
      // EnumMap iterates in enum order, and an all-default set encodes to an empty string.
      if (e.getValue().equals(def.get(e.getKey()))) continue;
      Profile p = e.getValue();
      sb.append(' ').append("vc.").append(e.getKey().id()).append('=')
        .append(p.width()).append('x').append(p.height()).append('x')
        .append(p.climb()).append('x').append(p.safeDrop());
    }
    return sb.toString();
  }
}
