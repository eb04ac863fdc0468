package fr.evvirel.narrativecraft.utils;

import com.mojang.blaze3d.platform.Window;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.dialog.ITextEffect;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec2;

/** Small client helpers shared by the screens and editors. */
public class UtilsClient {

    /** A text effect's tag, "[wave]" or "[shake speed=2]", or its end, "[/wave]". */
    private static final Pattern EFFECT_TAG = Pattern.compile("\\[(/?)(\\w+)((?: \\w+=[^ \\]]*)*)]");

    /** Shows a toast; a second one while the first is up replaces its text. */
    public static void sendToast(Component title, Component message) {
        Minecraft minecraft = Minecraft.m_91087_();
        SystemToast.m_94855_(minecraft.m_91300_(), SystemToast.SystemToastIds.PERIODIC_NOTIFICATION, title, message);
    }

    /** The mouse position in GUI coordinates, as {x, y}. */
    public static int[] getScaledMousePos() {
        Minecraft minecraft = Minecraft.m_91087_();
        Window window = minecraft.m_91268_();
        int x = (int) (minecraft.f_91067_.m_91589_() * window.m_85445_() / window.m_85441_());
        int y = (int) (minecraft.f_91067_.m_91594_() * window.m_85446_() / window.m_85442_());
        return new int[]{x, y};
    }

    /** The count of letters that {@link #drawEffectText} draws of the line: its text without its effects' tags. */
    public static int letterCount(String text) {
        Matcher tag = EFFECT_TAG.matcher(text);
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (tag.region(i, text.length()).lookingAt()
                    && NarrativeCraftMod.getInstance().getTextEffectRegistry().get(tag.group(2)) != null) {
                i = tag.end() - 1;
            } else {
                count++;
            }
        }
        return count;
    }

    /** The count of the line's letters shown {@code age} ticks after it appeared: one more each {@code TEXT_SPEED} milliseconds, all at 0. */
    public static int lettersShown(String text, float age) {
        int letters = letterCount(text);
        long speed = NarrativeClientSettings.get().TEXT_SPEED;
        return speed <= 0 ? letters : (int) Math.min(letters, age * 50 / speed);
    }

    /**
     * Draws the first {@code maxLetters} letters of a dialog line one at a time, each moved by the offset of the
     * text effect whose tags enclose it ("[wave]Hi[/wave]"); a tag of no registered effect is plain text. Returns
     * the x after the letters drawn.
     */
    public static int drawEffectText(GuiGraphics graphics, Font font, String text, int x, int y, int color,
                                     boolean shadow, long textTick, float partialTick, int maxLetters) {
        ITextEffect effect = null;
        Map<String, String> parameters = new HashMap<>();
        Matcher tag = EFFECT_TAG.matcher(text);
        int charIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            ITextEffect named = tag.region(i, text.length()).lookingAt()
                    ? NarrativeCraftMod.getInstance().getTextEffectRegistry().get(tag.group(2)) : null;
            if (named != null) {
                effect = tag.group(1).isEmpty() ? named : null;
                parameters = new HashMap<>();
                for (String parameter : tag.group(3).trim().split(" ")) {
                    if (parameter.contains("=")) parameters.put(parameter.split("=", 2)[0], parameter.split("=", 2)[1]);
                }
                i = tag.end() - 1;
                continue;
            }
            if (charIndex >= maxLetters) break;
            String letter = String.valueOf(text.charAt(i));
            graphics.m_280168_().m_85836_();
            if (effect != null) {
                Vec2 offset = effect.apply(charIndex, textTick, partialTick, parameters);
                graphics.m_280168_().m_252880_(offset.f_82470_, offset.f_82471_, 0);
            }
            graphics.m_280056_(font, letter, x, y, color, shadow);
            graphics.m_280168_().m_85849_();
            x += font.m_92895_(letter);
            charIndex++;
        }
        return x;
    }
}
