// Stand-in for Mojang's com.mojang.math.Axis (rotations about the unit axes, JOML quaternions).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);   // XP
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);   // YP

    Quaternionf m_252961_(float radians);  // rotation
    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * (float) (Math.PI / 180)); }  // rotationDegrees
}
