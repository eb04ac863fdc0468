/*
 * Only the vertical component moves; the parameters map is ignored.
 */
package fr.evvirel.narrativecraft.dialog.effects;

import fr.evvirel.narrativecraft.api.dialog.ITextEffect;

import java.util.Map;

import net.minecraft.world.phys.Vec2;

/** Per-character vertical sine wave; neighbours lag by 0.5 rad. */
public class WaveTextEffect implements ITextEffect {
    @Override
    public Vec2 apply(int charIndex, long textTick, float partialTick, Map<String, String> parameters) {
        // Dividing by 20 turns ticks into seconds and multiplying by 5 gives 5 rad per second, so
        // at tick 20 with partial 0, t is 5. Offsets stay within ±1.5.
        double t = (textTick + partialTick) / 20.0 * 5.0;
        return new Vec2(0F, (float) Math.sin(t + charIndex * 0.5) * 1.5F);
    }
}
