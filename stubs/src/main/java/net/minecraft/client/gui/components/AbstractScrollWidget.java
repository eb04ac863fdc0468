package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's AbstractScrollWidget: the members the mod calls, in their plainest working form. */
public abstract class AbstractScrollWidget extends AbstractWidget {

    public AbstractScrollWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** withinContentAreaPoint */
    protected boolean m_239606_(double x, double y) {
        return x >= m_252754_() && x < m_252754_() + f_93618_ && y >= m_252907_() && y < m_252907_() + f_93619_;
    }
}
