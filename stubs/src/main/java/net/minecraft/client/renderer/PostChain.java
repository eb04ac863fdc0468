package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's PostChain: the members the mod calls, in their plainest working form. */
public class PostChain {
    private final List<PostPass> passes = new ArrayList<>();
}
