package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's GuiGraphics: the members the mod calls, in their plainest working form. */
/** Drawing calls are taken and dropped: there is no renderer. The text drawn is kept, and where, for the stand-in host to show and click. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final java.util.List<String> drawn = new java.util.ArrayList<>();
    /** Each line of {@link #drawnText()}, and each string drawn, with its box on the screen. */
    private final java.util.List<Drawn> lines = new java.util.ArrayList<>();
    private final java.util.List<Drawn> strings = new java.util.ArrayList<>();
    private int lastEnd;
    private int lastY;

    private record Drawn(String text, float x1, float y1, float x2, float y2) {
    }

    /** The text drawn, line by line in drawing order: a string drawn on the row where the last one ended goes on its line. */
    public java.util.List<String> drawnText() {
        return drawn;
    }

    /** The centre of the n-th (from 0) line drawn with this text, else of the n-th string; null if there is none. */
    public float[] placeOf(String text, int n) {
        for (java.util.List<Drawn> list : java.util.List.of(lines, strings)) {
            java.util.List<Drawn> found = list.stream().filter(d -> d.text().equals(text)).toList();
            if (n < found.size()) return new float[]{(found.get(n).x1() + found.get(n).x2()) / 2, (found.get(n).y1() + found.get(n).y2()) / 2};
        }
        return null;
    }

    private int record(String text, int x, int y, int end) {
        if (text.isEmpty()) return end;
        // Where the text lands on the screen, through the pose's translation and scale.
        org.joml.Vector3f from = pose.m_85850_().m_252922_().transformPosition(new org.joml.Vector3f(x, y, 0));
        org.joml.Vector3f to = pose.m_85850_().m_252922_().transformPosition(new org.joml.Vector3f(end, y + 8, 0));
        strings.add(new Drawn(text, from.x, from.y, to.x, to.y));
        if (!drawn.isEmpty() && x == lastEnd && y == lastY) {
            drawn.set(drawn.size() - 1, drawn.get(drawn.size() - 1) + text);
            Drawn line = lines.remove(lines.size() - 1);
            lines.add(new Drawn(drawn.get(drawn.size() - 1), line.x1(), line.y1(), to.x, to.y));
        } else {
            drawn.add(text);
            lines.add(new Drawn(text, from.x, from.y, to.x, to.y));
        }
        lastEnd = end;
        lastY = y;
        return end;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawCenteredString(Component) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        int width = font.m_92852_(text);
        record(text.getString(), x - width / 2, y, x - width / 2 + width);
    }

    /** drawCenteredString(String) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        int width = font.m_92895_(text);
        record(text, x - width / 2, y, x - width / 2 + width);
    }

    /** drawString(String) */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return record(text, x, y, x + font.m_92895_(text));
    }

    /** drawString(Component) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return record(text.getString(), x, y, x + font.m_92852_(text));
    }

    /** drawString(String, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return record(text, x, y, x + font.m_92895_(text));
    }

    /** drawString(Component, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return record(text.getString(), x, y, x + font.m_92852_(text));
    }

    /** drawString(FormattedCharSequence) */
    public int m_280648_(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        return record(text.text(), x, y, x + font.m_92895_(text.text()));
    }

    /** drawString(FormattedCharSequence, shadow) */
    public int m_280649_(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return record(text.text(), x, y, x + font.m_92895_(text.text()));
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    /** setColor */
    public void m_280246_(float red, float green, float blue, float alpha) {
    }

    /** blit(location, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(net.minecraft.resources.ResourceLocation location, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    /* The official names of fill, blit, drawCenteredString and renderTooltip. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }

    public void blit(net.minecraft.resources.ResourceLocation location, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        m_280653_(font, text, x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }
}
