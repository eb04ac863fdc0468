package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

/* Stand-in for Minecraft's Screenshot: the members the mod calls, in their plainest working form. */
/** The stand-in draws nothing, so a capture is a cleared image of the target's size. */
public class Screenshot {
    /** takeScreenshot */
    public static NativeImage m_92279_(RenderTarget target) {
        return new NativeImage(target.f_83915_, target.f_83916_, true);
    }
}
