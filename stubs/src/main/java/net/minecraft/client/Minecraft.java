package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/* Stand-in for Minecraft's Minecraft: the members the mod calls, in their plainest working form. */
/** The client: no window, no renderer; it holds the open screen, the local player and its level. */
public class Minecraft {
    private static Minecraft instance;
    /** Called with each screen the client opens (null when it closes), for the stand-in host to show. */
    public static final List<Consumer<Screen>> SCREEN_LISTENERS = new ArrayList<>();

    public final File f_91069_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    private IntegratedServer server;
    private boolean paused;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() {
        return server;
    }

    public void setServer(IntegratedServer server) {
        this.server = server;
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
        SCREEN_LISTENERS.forEach(l -> l.accept(screen));
    }

    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget =
            new com.mojang.blaze3d.pipeline.RenderTarget(window.m_85441_(), window.m_85442_());

    /** getFrameTime: the partial tick; the stand-in draws no frames between ticks, so a whole tick */
    public float m_91296_() {
        return 1.0F;
    }

    /** getMainRenderTarget */
    public com.mojang.blaze3d.pipeline.RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** hasSingleplayerServer */
    public boolean m_91091_() {
        return server != null;
    }

    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();
    private final net.minecraft.client.gui.components.toasts.ToastComponent toasts = new net.minecraft.client.gui.components.toasts.ToastComponent();

    /** getToasts */
    public net.minecraft.client.gui.components.toasts.ToastComponent m_91300_() {
        return toasts;
    }

    /** getDeltaFrameTime: one frame a tick, as the stand-in renders no frames between ticks */
    public float m_91297_() {
        return 1.0F;
    }

    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();

    /** Runs a task on the client thread: the stand-in has one thread, so it runs at once, as the game does when called on its own thread. */
    public void execute(Runnable task) {
        task.run();
    }

    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();

    /** getSoundManager */
    public net.minecraft.client.sounds.SoundManager m_91106_() {
        return soundManager;
    }

    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager() {
    };

    /** getResourceManager */
    public net.minecraft.server.packs.resources.ResourceManager m_91098_() {
        return resourceManager;
    }

    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();
    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();

    /** renderBuffers */
    public net.minecraft.client.renderer.RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getEntityRenderDispatcher */
    public net.minecraft.client.renderer.entity.EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** The game folder and setScreen, under their official names. */
    public final File gameDirectory;

    public void setScreen(Screen screen) {
        m_91152_(screen);
    }
}
