package net.minecraft.client;

/* Stand-in for Minecraft's MouseHandler: the members the mod calls, in their plainest working form. */
/**
 * The mouse: where the cursor is, in window pixels, and its buttons and wheel, handed to the open screen in GUI
 * coordinates as the game's window events would hand them.
 */
public class MouseHandler {
    private double x;
    private double y;
    private int heldButton = -1;

    /** xpos */
    public double m_91589_() {
        return x;
    }

    /** ypos */
    public double m_91594_() {
        return y;
    }

    private static double scale(Minecraft minecraft) {
        return (double) minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85441_();
    }

    /**
     * onPress: action 1 presses the button on the open screen, 0 releases it; with no screen open, a press is the
     * attack (left) or use (right) key in the world.
     */
    public void m_91530_(long window, int button, int action, int modifiers) {
        Minecraft minecraft = Minecraft.m_91087_();
        heldButton = action == 1 ? button : -1;
        if (minecraft.f_91080_ == null) {
            if (action == 1) {
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered(button));
            }
            return;
        }
        double scale = scale(minecraft);
        if (action == 1) minecraft.f_91080_.m_6375_(x * scale, y * scale, button);
        else minecraft.f_91080_.m_6348_(x * scale, y * scale, button);
    }

    /** onMove: with a button held over a screen, the move drags. */
    public void m_91561_(long window, double x, double y) {
        Minecraft minecraft = Minecraft.m_91087_();
        double scale = scale(minecraft);
        double dragX = (x - this.x) * scale;
        double dragY = (y - this.y) * scale;
        this.x = x;
        this.y = y;
        if (minecraft.f_91080_ != null && heldButton != -1) {
            minecraft.f_91080_.m_7979_(x * scale, y * scale, heldButton, dragX, dragY);
        }
    }

    /** onScroll: the wheel over the open screen; what the screen leaves goes to Forge's MouseScrolled.Post. */
    public void m_91526_(long window, double xOffset, double yOffset) {
        Minecraft minecraft = Minecraft.m_91087_();
        net.minecraft.client.gui.screens.Screen screen = minecraft.f_91080_;
        double scale = scale(minecraft);
        if (screen != null && !screen.m_6050_(x * scale, y * scale, yOffset)) {
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.MouseScrolled.Post(screen, yOffset));
        }
    }
}
