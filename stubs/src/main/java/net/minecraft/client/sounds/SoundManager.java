package net.minecraft.client.sounds;

/* Stand-in for Minecraft's SoundManager: the members the mod calls, in their plainest working form. */
/** Plays sounds; there is no sound device, so nothing is heard: each sound played goes to the listener (the host prints it). */
public class SoundManager {
    public java.util.function.Consumer<net.minecraft.resources.ResourceLocation> listener = sound -> {
    };

    /** Plays the sound of that id. */
    public void play(net.minecraft.resources.ResourceLocation sound) {
        listener.accept(sound);
    }
}
