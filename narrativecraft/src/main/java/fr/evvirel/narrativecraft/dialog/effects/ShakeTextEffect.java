package fr.evvirel.narrativecraft.dialog.effects;

import fr.evvirel.narrativecraft.api.dialog.ITextEffect;

import java.util.Map;
import java.util.Random;

import net.minecraft.world.phys.Vec2;

/**
 * Per-character random shake that changes each text tick; the same character and tick always give the same
 * offset, so a frame drawn between two ticks does not jump.
 */
public class ShakeTextEffect implements ITextEffect {
    @Override
    public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
        Random random = new Random(textTick * 31L + charIndex);
        return new Vec2(random.nextFloat() * 2F - 1F, random.nextFloat() * 2F - 1F);
    }
}
