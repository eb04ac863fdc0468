package fr.evvirel.narrativecraft.api.dialog;

import java.util.Map;

import net.minecraft.world.phys.Vec2;

/**
 * A per-character dialog text effect: the offset of one character of the dialog at a given text tick.
 */
public interface ITextEffect {

    Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters);
}
