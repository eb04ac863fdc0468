/*
 * Builds the story's main menu from MainScreenConfig. Each widget build reloads the config, starts
 * the configured music and adds one MainScreenButtonWidget per shown button, placed where the
 * config says. Rendering draws the background image in image mode, then the image layers in z
 * order, then the logo, each inside its animation transform, and the buttons last. The buttons
 * send C2SPlayStory to continue or start the story, or open a scene list, the options screen, or
 * the disconnect routine. m_7861_ stops all music, and m_6913_ keeps Escape from leaving.
 */
package fr.evvirel.narrativecraft.client.screens.mainScreen;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenAnimations;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenAssets;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenButtonWidget;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenConfig;
import fr.evvirel.narrativecraft.client.mainScreen.MainScreenMusicPlayer;
import fr.evvirel.narrativecraft.client.screens.PaginationsItemsScreen;
import fr.evvirel.narrativecraft.client.settings.NarrativeClientSettings;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.mixin.invoker.PauseScreenInvoker;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.network.story.C2SPlayStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The main menu, as {@link MainScreenConfig} lays it out over the main screen's camera or its image: image layers,
 * logo, music and the buttons. Continue shows when a save exists, Select scene once the story was finished.
 */
public class MainScreen extends Screen {

    /**
     * Set by whoever opens the menu; it decides only whether the continue button is added.
     */
    private final boolean canContinue;
    private MainScreenConfig config;

    public MainScreen(boolean canContinue) {
        super(Component.m_237119_());
        this.canContinue = canContinue;
    }

    @Override
    protected void m_7856_() {
        // Read again on every build, so a resize picks up the current config. Rendering uses
        // whatever the last build loaded.
        config = MainScreenConfig.get();
        MainScreenMusicPlayer.playMusic(config.music, config.musicLoop, config.musicVolume);
        // Continue plays with no knot and fromSave true. New game uses the same empty knot with
        // fromSave false.
        if (canContinue) button("continue", b -> play(Optional.empty(), true));
        button("new_game", b -> play(Optional.empty(), false));
        // The scene picker is offered only once the client settings record the story as finished.
        if (NarrativeClientSettings.get().FINISHED_STORY) button("select_scene", b -> selectScene());
        button("options", b -> f_96541_.m_91152_(new OptionsScreen(this, f_96541_.f_91066_)));
        button("quit", b -> {
            // A fresh pause screen is first given the client and this screen's size through
            // m_6575_, and then its disconnect routine is called through the invoker to leave the
            // world.
            PauseScreen pauseScreen = new PauseScreen(true);
            pauseScreen.m_6575_(f_96541_, f_96543_, f_96544_);
            ((PauseScreenInvoker) pauseScreen).callOnDisconnect();
        });
    }

    private void button(String id, Button.OnPress onPress) {
        // buttonRect answers x, y, width and height, worked out from the screen height. The same
        // id picks the label key screen.main.<id> and the button's styling from the config.
        int[] r = config.buttonRect(id, f_96544_);
        m_142416_(new MainScreenButtonWidget(r[0], r[1], r[2], r[3], Translation.message("screen.main." + id), onPress,
                config.getButton(id), config));
    }

    private static void play(Optional<String> knot, boolean fromSave) {
        // An empty knot with fromSave true continues the save; a knot name starts play at that
        // scene.
        Services.PACKET.sendToServer(new C2SPlayStory(knot, fromSave));
    }

    /** Every scene of every chapter, in story order; the chosen one plays from its knot. */
    private void selectScene() {
        // Chapters in manager order, each chapter's scenes in their order, flattened into one
        // list.
        List<Scene> scenes = new ArrayList<>();
        for (Chapter chapter : NarrativeCraftMod.getInstance().getChapterManager().getList()) {
            scenes.addAll(chapter.getSceneManager().getList());
        }
        f_96541_.m_91152_(new PaginationsItemsScreen<>(Translation.message("screen.main.select_scene"), scenes) {
            @Override
            protected String getItemName(Scene scene) {
                return scene.getChapter().getName() + " - " + scene.getName();
            }

            @Override
            protected void onItemClicked(Scene scene) {
                // Plays the scene's knot, as InkFileGenerator names it, as a fresh run rather than
                // from the save.
                play(Optional.of(InkFileGenerator.knotName(scene)), false);
            }

            @Override
            protected boolean isItemClickable(Scene scene) {
                return true;
            }

            @Override
            public void m_7379_() {
                // Back returns to this same menu instance, so no new menu is built.
                f_96541_.m_91152_(MainScreen.this);
            }
        });
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // In camera mode nothing is drawn behind: the world shows through the main screen's camera.
        if (config.backgroundMode == MainScreenConfig.BackgroundMode.IMAGE) {
            // The black fill comes first, so the margins left by a fitted image show as black.
            graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
            int[] size = MainScreenAssets.getSize(config.backgroundImage);
            // With no known size for the image, only the black fill is drawn.
            if (size != null) {
                float scaleX = (float) f_96543_ / size[0];
                float scaleY = (float) f_96544_ / size[1];
                // Window 400x200 with an 800x200 image gives scaleX 0.5 and scaleY 1. COVER takes
                // 1 and draws 800x200, centred at x = -200. Any other fit takes 0.5 and draws
                // 400x100 at y = 50.
                float scale = config.backgroundFit == MainScreenConfig.Fit.COVER ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
                boolean stretch = config.backgroundFit == MainScreenConfig.Fit.STRETCH;
                int width = stretch ? f_96543_ : Math.round(size[0] * scale);
                int height = stretch ? f_96544_ : Math.round(size[1] * scale);
                // Centred by offsetting half the leftover space; the offset goes negative when the
                // image overflows.
                MainScreenAssets.draw(graphics, config.backgroundImage, (f_96543_ - width) / 2, (f_96544_ - height) / 2, width, height, 1.0F);
            }
        }
        // Sorted on a copy, so config.images keeps its own order. Lower z draws first and ends up
        // underneath.
        List<MainScreenConfig.ImageLayer> layers = new ArrayList<>(config.images);
        layers.sort(Comparator.comparingInt(layer -> layer.z));
        for (MainScreenConfig.ImageLayer layer : layers) {
            drawAnimated(graphics, layer.image, new int[]{layer.x, layer.y, layer.width, layer.height}, layer.opacity,
                    layer.animation, layer.animSpeed, layer.animAmplitude);
        }
        // The logo is drawn after the layers, so it sits on top of them. Its rectangle comes from
        // the screen size.
        if (config.logoVisible) {
            drawAnimated(graphics, config.logoImage, config.logoRect(f_96543_, f_96544_), 1.0F,
                    config.logoAnimation, config.logoAnimSpeed, config.logoAnimAmplitude);
        }
        // The buttons are drawn last, above every image.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static void drawAnimated(GuiGraphics graphics, String image, int[] r, float opacity, String animation, float speed, float amplitude) {
        // The animation pivots on the rectangle's centre; a 100x50 rect at 10,20 pivots at 60,45.
        MainScreenAnimations.push(graphics, MainScreenAnimations.parse(animation), speed, amplitude, r[0] + r[2] / 2.0F, r[1] + r[3] / 2.0F);
        // The finally pops the pose-stack entry that push added even if drawing throws, so the
        // transform never leaks into later draws.
        try {
            MainScreenAssets.draw(graphics, image, r[0], r[1], r[2], r[3], opacity);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    @Override
    public void m_7861_() {
        // Stops every track the music player is playing; the next build of the menu starts the
        // configured music again.
        MainScreenMusicPlayer.stopAll();
    }

    @Override
    public boolean m_6913_() {
        // Only a button leaves the menu.
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
