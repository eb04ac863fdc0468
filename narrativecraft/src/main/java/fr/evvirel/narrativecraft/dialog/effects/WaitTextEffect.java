package fr.evvirel.narrativecraft.dialog.effects;

import fr.evvirel.narrativecraft.api.dialog.ITextEffect;

import java.util.Map;

import net.minecraft.world.phys.Vec2;

/**
 * A pause in the dialog's typing, not a motion: the characters it covers stay at rest.
 */
public class WaitTextEffect implements ITextEffect {
    @Override
    public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
        return new Vec2(0F, 0F);
    }
}
