package com.mojang.blaze3d.shaders;

/* Stand-in for Minecraft's Uniform: the members the mod calls, in their plainest working form. */
/** A shader's named value; the stand-in keeps what is set. */
public class Uniform {
    private final String name;
    private float value;

    public Uniform(String name) {
        this.name = name;
    }

    /** set(float) */
    public void m_5985_(float value) {
        this.value = value;
    }
}
