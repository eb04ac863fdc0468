package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/* Stand-in for Minecraft's Axis: the members the mod calls, in their plainest working form. */
@FunctionalInterface
public interface Axis {
    Axis f_252495_ = rad -> new Quaternionf().rotationX(rad);
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    /** rotation (radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }

    /** XP */
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad);
}
