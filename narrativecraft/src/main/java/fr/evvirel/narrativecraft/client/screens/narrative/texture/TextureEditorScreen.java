package fr.evvirel.narrativecraft.client.screens.narrative.texture;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.editors.eyes.ClientEyesStore;
import fr.evvirel.narrativecraft.client.editors.eyes.CustomEyeTextures;
import fr.evvirel.narrativecraft.client.editors.eyes.EyesRenderLayer;
import fr.evvirel.narrativecraft.client.editors.texture.TextureCanvas;
import fr.evvirel.narrativecraft.client.screens.NarrativeCraftModalScreen;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.ServerEyeTextures;
import fr.evvirel.narrativecraft.network.eyes.C2SUploadEyeTexture;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.utils.Translation;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * A simple in-game pixel-art editor. Used in three ways:
 * <ul>
 *   <li>as an image browser (start it without a file),</li>
 *   <li>to edit one PNG ({@link #TextureEditorScreen(Screen, File, File)}), e.g. the player skin,</li>
 *   <li>as a drawer that returns the drawn image as bytes
 *       ({@link #forNewImage}) instead of saving to disk.</li>
 * </ul>
 */
public class TextureEditorScreen extends Screen implements NarrativeCraftModalScreen {

    private enum Mode { BROWSE, EDIT }

    private enum Tool {
        BRUSH("screen.texedit.tool.brush"),
        ERASER("screen.texedit.tool.eraser"),
        FILL("screen.texedit.tool.fill"),
        PICK("screen.texedit.tool.pick"),
        PICK_SCREEN("screen.texedit.tool.pick_screen");

        final String key;
        Tool(String key) {
            this.key = key;
        }
    }

    /** Colors offered in the bottom palette; the last slot is transparent. */
    private static final int[] PALETTE = {
            0xFF000000,
            0xFF3A2414,
            0xFF5A3A1E,
            0xFF8B5A2B,
            0xFFC98A54,
            0xFFE7B98A,
            0xFFFFFFFF,
            0xFFE0413E,
            0xFFE6A11F,
            0xFFF2E85C,
            0xFF36C275,
            0xFF20C4C4,
            0xFF2E7DFF,
            0xFF8B5BD6,
            0xFFE066B0,
            0x00000000
    };

    /** The screen to return to on close. */
    private final Screen lastScreen;
    /** Image opened immediately when no browsing is wanted (may be null). */
    private final File initialFile;
    /** The player skin, shown as a read-only reference (may be null). */
    private final File skinFile;
    /** "type/id" of the built-in asset backing this image before it is customized, or null (no reset). */
    private final String resetAsset;
    /** Called with the new bytes of {@link #skinFile} after every save. */
    private Consumer<byte[]> onSkinSaved;
    /** The panel's current (possibly unsaved) eye config; the preview animates the opened texture with it. */
    private Supplier<EyesConfig> eyesConfig;

    // ── drawer mode (see forNewImage) ───────────────────────────────
    /** Non-null in drawer mode: the drawing is saved as bytes here instead of to {@link #file}. */
    private Consumer<byte[]> onBytesSaved;

    // ── browser state ───────────────────────────────────────────────
    /** Top-level directories the browser can navigate. */
    private final List<File> roots = new ArrayList<>();
    private Mode mode = Mode.BROWSE;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private int scroll;

    // ── editor state ────────────────────────────────────────────────
    private File file;
    private TextureCanvas canvas;
    private TextureCanvas skinRef;
    private Tool tool = Tool.BRUSH;
    /** Current drawing color (8-bit ARGB). */
    private int color = 0xFF000000;
    private int brushSize = 1;
    private boolean painting;
    private boolean dirty;

    /** HSV of the advanced picker (kept as components so grey/black never loses its hue). */
    private float hue = 0f;
    private float sat = 0f;
    private float val = 0f;
    /** Top-left of the SV square; the hue strip sits just below it. */
    private int pickerX;
    private int pickerY;
    /** Dragging on the picker (started there) rather than painting the canvas. */
    private boolean draggingHsv;

    /** Side of the SV square in pixels. */
    private static final int SV_SIZE = 60;
    /** Height of the hue strip in pixels. */
    private static final int HUE_H = 8;

    /** Width of the tool panel on the right. */
    private static final int SIDE_W = 110;
    /** Width of the animated-preview panel, left of the tool panel. */
    private static final int PREVIEW_W = 96;
    /** Texture id the edited eye texture is uploaded to for the preview. */
    private static final ResourceLocation EYES_PREVIEW_TEXTURE =
            new ResourceLocation("narrativecraft", "texture_editor_eyes");

    /** Undo/redo stacks of canvas snapshots. */
    private final Deque<int[]> undo = new ArrayDeque<>();
    private final Deque<int[]> redo = new ArrayDeque<>();

    /** Geometry of the canvas view, set by {@link #layout()}. */
    private int viewX;
    private int viewY;
    private int viewScale;
    /** Geometry of the reference skin view. */
    private int skinX;
    private int skinY;
    private int skinScale;
    /** Geometry of the tool panel. */
    private int sideX;
    /** Geometry of the animated preview model panel (width 0 = not shown). */
    private int previewX;
    private int previewY;
    private int previewW;
    private int previewH;

    /** The animated preview model (built lazily; {@code null} if unavailable). */
    private SkinPreviewModel previewModel;

    /** The preview's texture is stale and re-uploaded before the next render. */
    private boolean previewDirty = true;

    /**
     * Browser-only editor.
     */
    public TextureEditorScreen(Screen lastScreen) {
        this(lastScreen, null, null, null);
    }

    /**
     * Editor opened on {@code initialFile}, with {@code skinFile} as an optional reference.
     */
    public TextureEditorScreen(Screen lastScreen, File initialFile, File skinFile) {
        this(lastScreen, initialFile, skinFile, null);
    }

    /**
     * @param skinFile    read-only reference texture shown beside the drawing, or null.
     * @param resetAsset  built-in asset ("type/id") used to regenerate a blank image or reset it, or null.
     */
    public TextureEditorScreen(Screen lastScreen, File initialFile, File skinFile, String resetAsset) {
        super(Translation.message("screen.texedit.title"));
        this.lastScreen = lastScreen;
        this.initialFile = initialFile;
        this.skinFile = skinFile;
        this.resetAsset = resetAsset;
        collectRoots();
        if (skinFile != null) {
            // Loaded once. The reference does not follow later saves of the skin file.
            this.skinRef = TextureCanvas.loadFrom(skinFile);
        }
    }

    /**
     * Supplies the panel's current eye config, used to animate the eye texture in the preview.
     */
    public TextureEditorScreen eyesConfig(Supplier<EyesConfig> eyesConfig) {
        this.eyesConfig = eyesConfig;
        return this;
    }

    /** Registers the callback that receives the skin's fresh bytes after it is saved. */
    public TextureEditorScreen onSkinSaved(Consumer<byte[]> consumer) {
        this.onSkinSaved = consumer;
        return this;
    }

    /**
     * Drawer mode: opens a fresh blank image of the given size and, on save, hands the
     * drawn PNG bytes to {@code onBytes} (never touching disk).
     */
    public static TextureEditorScreen forNewImage(Screen lastScreen, int width, int height, Consumer<byte[]> onBytes) {
        // Built through the browser constructor, so skinRef stays null. Setting EDIT here makes
        // the first widget build show the editor.
        TextureEditorScreen screen = new TextureEditorScreen(lastScreen);
        // Each side is clamped to 1..1024.
        screen.canvas = new TextureCanvas(Math.max(1, Math.min(1024, width)), Math.max(1, Math.min(1024, height)));
        screen.onBytesSaved = onBytes;
        screen.mode = Mode.EDIT;
        return screen;
    }

    /**
     * The built-in rig asset for {@code assetId} ("type/id"), or {@code null} if none.
     */
    private static TextureCanvas loadAsset(String assetId) {
        if (assetId == null) return null;
        String path = "/assets/narrativecraft/textures/eyes/rig/" + assetId + ".png";
        // Exceptions from reading or decoding the asset all yield null, which disables
        // regeneration and reset.
        try (InputStream in = TextureEditorScreen.class.getResourceAsStream(path)) {
            return TextureCanvas.loadFrom(in);
        } catch (Exception e) {
            return null;
        }
    }

    // ── setup ───────────────────────────────────────────────────────

    /**
     * Collects the browser roots: the game config folder and the NarrativeCraft
     * main directory.
     */
    private void collectRoots() {
        File config = new File(Minecraft.m_91087_().f_91069_, "config/narrativecraft");
        if (config.isDirectory()) {
            roots.add(config);
        }
        try {
            File ncMain = NarrativeCraftMod.getInstance().getFile().getInit().getMainDirectory();
            if (ncMain != null && ncMain.isDirectory()) {
                roots.add(ncMain);
            }
        } catch (Throwable _t) {
            // main directory unavailable - the config root is enough
        }
    }

    protected void m_7856_() {
        // This runs on every rebuild in BROWSE mode, so with an initialFile the browser is never
        // shown. Back sets BROWSE and the rebuild reopens the same file.
        if (mode == Mode.BROWSE && initialFile != null) {
            // Opened directly on a file: keep it out of the browser.
            open(initialFile);
            return;
        }
        if (mode == Mode.BROWSE) {
            initBrowse();
        } else {
            initEdit();
        }
    }

    /** Rebuilds the screen's widgets (used after state changes). */
    private void rebuild() {
        this.m_169413_();
        this.m_7856_();
    }

    // ── browser ─────────────────────────────────────────────────────

    private void initBrowse() {
        refreshEntries();

        int x = 8;
        int w = 160;
        int y = 26;
        int rowH = 14;
        // Visible rows follow the screen height. For example, a height of 240 gives (240 - 26 -
        // 30) / 16 = 11 rows.
        int rows = Math.max(1, (this.f_96544_ - y - 30) / (rowH + 2));

        this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.roots"), button -> {
            currentDir = null;
            scroll = 0;
            rebuild();
        }).m_252987_(x, y - 18, 78, 14).m_253136_());
        if (currentDir != null) {
            this.m_142416_(Button.m_253074_(Component.m_237113_(".."), button -> {
                goUp();
                rebuild();
            }).m_252987_(x + 82, y - 18, 78, 14).m_253136_());
        }

        // Only the visible window of entries gets buttons. Scrolling rebuilds them.
        int end = Math.min(entries.size(), scroll + rows);
        for (int i = scroll; i < end; i++) {
            File entry = entries.get(i);
            boolean dir = entry.isDirectory();
            this.m_142416_(Button.m_253074_(
                            Component.m_237113_(trim((dir ? "[+] " : "") + entry.getName(), 28)),
                            button -> {
                                if (dir) {
                                    currentDir = entry;
                                    scroll = 0;
                                    rebuild();
                                } else {
                                    open(entry);
                                }
                            })
                    .m_252987_(x, y, w, rowH).m_253136_());
            y += rowH + 2;
        }

        this.m_142416_(Button.m_253074_(Translation.message("close"), button -> m_7379_())
                .m_252987_(x, this.f_96544_ - 24, w, 16).m_253136_());
    }

    /** Reloads the browser listing: directories first, then PNGs. */
    private void refreshEntries() {
        entries.clear();
        if (currentDir == null) {
            entries.addAll(roots);
            return;
        }
        File[] files = currentDir.listFiles();
        // listFiles returns null for a non-directory or an I/O error. The listing then stays
        // empty.
        if (files == null) {
            return;
        }
        List<File> dirs = new ArrayList<>();
        List<File> pngs = new ArrayList<>();
        for (File f : files) {
            if (f.isDirectory()) {
                dirs.add(f);
            } else if (f.getName().toLowerCase(Locale.ROOT).endsWith(".png")) {
                pngs.add(f);
            }
        }
        dirs.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        pngs.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        entries.addAll(dirs);
        entries.addAll(pngs);
    }

    /** Moves the browser one level up, stopping at the roots. */
    private void goUp() {
        if (currentDir == null) {
            return;
        }
        // Leaving a root returns to the root list instead of climbing above it. File.equals
        // compares paths, not the files they name.
        for (File root : roots) {
            if (currentDir.equals(root)) {
                currentDir = null;
                scroll = 0;
                return;
            }
        }
        // A null parent also ends at the root list.
        currentDir = currentDir.getParentFile();
        scroll = 0;
    }

    // ── editor ──────────────────────────────────────────────────────

    private void open(File png) {
        TextureCanvas loaded = TextureCanvas.loadFrom(png);
        if (loaded == null) {
            // An unreadable or non-image file opens as a blank 16x16 canvas. Saving writes that
            // canvas over the file.
            loaded = new TextureCanvas(16, 16);
        }
        this.file = png;
        // A blank initial image is regenerated from its built-in default when the sizes match.
        boolean regenerated = false;
        // Regeneration applies only to the image this screen was opened on, only when it is blank,
        // and only when the built-in asset has the same width and height.
        if (loaded.isBlank() && resetAsset != null && png.equals(initialFile)) {
            TextureCanvas def = loadAsset(resetAsset);
            if (def != null && def.width() == loaded.width() && def.height() == loaded.height()) {
                loaded = def;
                regenerated = true;
            }
        }
        this.canvas = loaded;
        this.previewDirty = true;
        this.dirty = false;
        // Undo history is per image. The regenerated default below is not undoable.
        this.undo.clear();
        this.redo.clear();
        this.mode = Mode.EDIT;
        // Persist the regenerated default immediately.
        if (regenerated) {
            save();
        }
        rebuild();
    }

    private void initEdit() {
        int x = 6;
        int w = SIDE_W - 28;
        int y = 24;
        int rowH = 14;
        int step = rowH + 2;

        for (Tool t : Tool.values()) {
            Tool tt = t;
            this.m_142416_(Button.m_253074_(label(t.key, tool == t), button -> {
                tool = tt;
                rebuild();
            }).m_252987_(x, y, w, rowH).m_253136_());
            y += step;
        }

        this.m_142416_(Button.m_253074_(
                Translation.message("screen.texedit.brush", brushSize), button -> {
                    // The size cycles 1, 2, 3, 1. stamp uses radius size - 1, so the squares are
                    // 1x1, 3x3 and 5x5.
                    brushSize = brushSize >= 3 ? 1 : brushSize + 1;
                    rebuild();
                }).m_252987_(x, y, w, rowH).m_253136_());
        y += step + 2;

        this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.undo"), button -> undo())
                .m_252987_(x, y, w / 2 - 1, rowH).m_253136_());
        this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.redo"), button -> redo())
                .m_252987_(x + w / 2 + 1, y, w / 2 - 1, rowH).m_253136_());
        y += step;

        this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.save"), button -> save())
                .m_252987_(x, y, w, rowH).m_253136_());
        y += step;

        this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.clear"), button -> {
                    pushUndo();
                    canvas.fillAll(0);
                    dirty = true;
                    previewDirty = true;
                })
                .m_252987_(x, y, w / 2 - 1, rowH).m_253136_());
        // Restore the built-in default - only meaningful while editing the image it backs.
        if (resetAsset != null && file != null && file.equals(initialFile)) {
            this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.reset"), button -> resetToDefault())
                    .m_252987_(x + w / 2 + 1, y, w / 2 - 1, rowH).m_253136_());
        }
        y += step + 2;

        // Offered only while another image is open, since the skin cannot be a reference to
        // itself.
        if (skinRef != null && skinFile != null && (file == null || !skinFile.equals(file))) {
            this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.edit_skin"), button -> open(skinFile))
                    .m_252987_(x, y, w, rowH).m_253136_());
            y += step;
        }

        this.m_142416_(Button.m_253074_(Translation.message("screen.texedit.back"), button -> {
                    // Back always persists unsaved work first. In drawer mode this delivers the
                    // bytes before closing.
                    if (dirty) {
                        save();
                    }
                    if (onBytesSaved != null) {
                        // Drawer mode: there is no browser to return to.
                        m_7379_();
                        return;
                    }
                    mode = Mode.BROWSE;
                    canvas = null;
                    rebuild();
                })
                .m_252987_(x, y, w, rowH).m_253136_());

        // Run after the widgets on every rebuild, so a resize recomputes all the view geometry.
        layout();
    }

    /** Frees the preview textures when the screen goes away. */
    @Override
    public void m_7861_() {
        releasePreviewTexture();
        previewModel = null;
        super.m_7861_();
    }

    /** Computes each view from the current screen and image sizes, and centers the canvas. */
    private void layout() {
        // Tool buttons on the left, the animated preview left of the side panel, the canvas in between.
        int areaX = 94;
        int areaY = 24;
        this.sideX = this.f_96543_ - SIDE_W - 4;
        // The preview is hidden when it would leave the canvas too little room.
        this.previewW = PREVIEW_W;
        this.previewX = sideX - previewW - 6;
        this.previewY = areaY + 10;
        this.previewH = this.f_96544_ - 34 - previewY;
        // With less than 130 pixels between the canvas area start and the preview, the preview is
        // dropped and the canvas area extends up to the side panel.
        if (previewX - areaX < 130) {
            this.previewW = 0;
            this.previewX = sideX - 6;
        }
        // The canvas area is never narrower than 32 pixels.
        int areaW = Math.max(32, previewX - areaX - 8);
        int areaH = this.f_96544_ - areaY - 34;

        if (canvas != null) {
            // Largest whole-number zoom that fits both sides, but never below 1. For example,
            // 64x64 in a 300x200 area gives min(4, 3) = 3. An image larger than the area at scale
            // 1 overflows it.
            viewScale = Math.max(1, Math.min(areaW / canvas.width(), areaH / canvas.height()));
            viewX = areaX + (areaW - canvas.width() * viewScale) / 2;
            viewY = areaY + (areaH - canvas.height() * viewScale) / 2;
        }
        int cursor = areaY;
        if (showSkinReference()) {
            // Fits the reference into the panel width and 64 pixels of height. Both 64x64 and
            // 64x32 skins end up at scale 1.
            skinScale = Math.max(1, Math.min(SIDE_W / skinRef.width(), 64 / skinRef.height()));
            skinX = sideX + (SIDE_W - skinRef.width() * skinScale) / 2;
            skinY = cursor + 10;
            cursor = skinY + skinRef.height() * skinScale + 6;
        }

        // Color picker panel under the (optional) reference skin.
        this.pickerX = sideX + (SIDE_W - SV_SIZE) / 2;
        // The picker sits below the skin reference when one is shown. layout() runs on every
        // rebuild, so the HSV state is resynced whenever it no longer produces color.
        this.pickerY = cursor + 10;
        if (color != opaque(Color.HSBtoRGB(hue, sat, val))) {
            syncHsv();
        }
    }

    /** Only a separate skin file is worth showing next to its own edition. */
    private boolean showSkinReference() {
        return skinRef != null && (file == null || skinFile == null || !skinFile.equals(file));
    }

    /** The texture the preview should reflect: the in-memory copy when the skin is the one being edited. */
    private TextureCanvas previewSource() {
        if (canvas != null && skinFile != null && file != null && skinFile.equals(file)) {
            return canvas;
        }
        return skinRef;
    }

    /** Whether the preview panel is large enough and has something to show. */
    private boolean previewVisible() {
        if (previewH < 60 || previewW < 40) return false;
        return previewSource() != null || editingEyeTexture();
    }

    /**
     * Uploads the skin the preview should reflect to the preview model's texture,
     * then refreshes the eyes preview.
     */
    private void refreshPreviewTexture() {
        TextureCanvas skin = previewSource();
        // Only images of at least 64x32 are uploaded as the skin. Smaller ones leave the previous
        // preview texture in place.
        if (skin != null && skin.width() >= 64 && skin.height() >= 32) {
            try {
                Minecraft.m_91087_().m_91097_()
                        .m_118495_(SkinPreviewModel.PREVIEW_TEXTURE, new DynamicTexture(skin.toImage()));
            } catch (Throwable t) {
                NarrativeCraftMod.LOGGER.warn("Could not refresh the skin preview", t);
            }
        }
        refreshEyesPreview();
    }

    /**
     * Builds the eyes-preview config: the panel's current (possibly un-saved) {@link EyesConfig} with
     * the layer forced on, or the default enabled config.
     */
    private EyesConfig liveEyesConfig() {
        if (eyesConfig != null) {
            try {
                EyesConfig config = eyesConfig.get();
                if (config != null) {
                    return config.withEnabled(true);
                }
            } catch (Throwable ignored) {
                // provider unavailable: fall through to the default enabled rig
            }
        }
        return EyesConfig.ENABLED_DEFAULT;
    }

    /** Whether the opened image is an eye texture rather than the skin. */
    private boolean editingEyeTexture() {
        // Any opened image other than the skin file counts, including PNGs opened from the
        // browser.
        return canvas != null && (skinFile == null || file == null || !skinFile.equals(file));
    }

    /**
     * Mirrors the canvas into the preview's render-layer override and the live eyes config,
     * or disables eyes on the preview when the skin itself is edited.
     */
    private void refreshEyesPreview() {
        // The model is built lazily while drawing. That is why creating it sets previewDirty,
        // which makes this run again.
        if (previewModel == null) return;
        if (!editingEyeTexture()) {
            EyesRenderLayer.clearPreviewOverride();
            // Editing the skin: no eyes on the preview.
            ClientEyesStore.putPersistent(previewModel.m_19879_(), EyesConfig.DISABLED);
            return;
        }
        try {
            Minecraft.m_91087_().m_91097_()
                    .m_118495_(EYES_PREVIEW_TEXTURE, new DynamicTexture(canvas.toImage()));
            EyesRenderLayer.setPreviewOverride(previewModel.m_19879_(), EYES_PREVIEW_TEXTURE);
            ClientEyesStore.putPersistent(previewModel.m_19879_(), liveEyesConfig());
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn("Could not refresh the eyes preview", t);
        }
    }

    /** Detaches the preview's override and releases its textures from the texture manager. */
    private void releasePreviewTexture() {
        EyesRenderLayer.clearPreviewOverride();
        try {
            Minecraft.m_91087_().m_91097_().m_118513_(SkinPreviewModel.PREVIEW_TEXTURE);
        } catch (Throwable ignored) {
            // nothing to release
        }
        try {
            Minecraft.m_91087_().m_91097_().m_118513_(EYES_PREVIEW_TEXTURE);
        } catch (Throwable ignored) {
            // nothing to release
        }
    }

    /**
     * Draws the preview model with the current skin and eye texture, following the mouse.
     */
    private void drawCharacterPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        if (previewModel == null) {
            previewModel = SkinPreviewModel.create();
            if (previewModel == null) {
                return;
            }
            // A new model has no textures or eye config yet, so the next step must upload them.
            previewDirty = true;
        }
        if (previewDirty) {
            previewDirty = false;
            refreshPreviewTexture();
        }
        TextureCanvas skin = previewSource();
        // Match the model's arm width to the skin.
        if (skin != null) {
            previewModel.setSlim(SkinPreviewModel.detectSlim(skin));
        }
        // Eye textures animate live on the preview's face.
        if (editingEyeTexture()) {
            // Re-read every frame, so changes to the panel's eye config show without re-uploading
            // the texture.
            ClientEyesStore.putPersistent(previewModel.m_19879_(), liveEyesConfig());
        }

        graphics.m_280509_(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF232323);
        graphics.m_280614_(this.f_96547_, Translation.message("screen.texedit.preview"),
                previewX + 2, previewY - 10, 0xFFB0B0B0, false);
        int centerX = previewX + previewW / 2;
        // Scale is limited by both the panel width and its height.
        int bottom = previewY + previewH - 8;
        // Scale is at least 10. For example, a 96x200 panel gives min(76, 85) = 76.
        int scale = Math.max(10, Math.min(previewW - 20, (previewH - 30) / 2));
        try {
            // The model looks toward the cursor, measured from the panel centre and from a point
            // 35% down the panel.
            InventoryScreen.m_274545_(graphics, centerX, bottom, scale,
                    (float) (centerX) - mouseX, (float) (previewY + previewH * 0.35f) - mouseY,
                    previewModel);
        } catch (Throwable t) {
            // Rendering the preview must never break the editor itself.
        }
    }

    /** Whether the skin leaves the wide-arm columns empty (slim arms). */
    @SuppressWarnings("unused")
    private boolean isSlimArms(TextureCanvas skin) {
        if (skin.height() < 64 || skin.width() < 64) {
            return false;
        }
        // Slim skins leave 54..55 x 20..31 fully transparent.
        for (int y = 20; y < 32; y++) {
            for (int x = 54; x < 56; x++) {
                if ((skin.get(x, y) >>> 24) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // ── actions ─────────────────────────────────────────────────────

    private void pushUndo() {
        if (canvas == null) {
            return;
        }
        undo.push(canvas.snapshot());
        // At most 40 snapshots are kept. push adds at the head, so removeLast drops the oldest.
        if (undo.size() > 40) {
            undo.removeLast();
        }
        // Any new edit invalidates the redo history.
        redo.clear();
    }

    private void undo() {
        if (canvas == null || undo.isEmpty()) {
            return;
        }
        // The current state goes onto the opposite stack before restoring, so undo and redo mirror
        // each other.
        redo.push(canvas.snapshot());
        canvas.restore(undo.pop());
        dirty = true;
        previewDirty = true;
    }

    private void redo() {
        if (canvas == null || redo.isEmpty()) {
            return;
        }
        undo.push(canvas.snapshot());
        canvas.restore(redo.pop());
        dirty = true;
        previewDirty = true;
    }

    /** Restores the built-in default for the image being edited, as one undo step. */
    private void resetToDefault() {
        TextureCanvas def = loadAsset(resetAsset);
        if (def == null || canvas == null) {
            return;
        }
        pushUndo();
        // A false result means the sizes differ. The canvas is then replaced and the view geometry
        // recomputed for the new size.
        if (!canvas.copyFrom(def)) {
            // Sizes differ: replace the canvas.
            canvas = def;
            layout();
        }
        dirty = true;
        previewDirty = true;
    }

    /** Writes the drawing: to the edited PNG (disk) or to the drawer-mode byte callback. */
    private void save() {
        if (canvas == null) {
            return;
        }
        // Drawer mode always wins over file. dirty is cleared only when the callback accepts the
        // bytes without throwing.
        if (onBytesSaved != null) {
            try {
                onBytesSaved.accept(canvas.toPngBytes());
                dirty = false;
            } catch (Exception e) {
                NarrativeCraftMod.LOGGER.warn("Could not encode the drawn image", e);
            }
            return;
        }
        if (file == null) {
            return;
        }
        try {
            canvas.saveTo(file);
            // dirty is cleared as soon as the file is written. A later failure in the refresh, the
            // upload or the callback is logged as a save failure, but the image stays saved.
            dirty = false;
            CustomEyeTextures.refresh();
            // An eye texture saved inside eyes/<kind>/ is also sent to the server.
            uploadIfEyeTexture(file);
            if (skinFile != null && file.equals(skinFile) && onSkinSaved != null) {
                // The callback gets the bytes read back from disk, exactly what was written.
                onSkinSaved.accept(Files.readAllBytes(file.toPath()));
            }
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not save texture {}", file, e);
        }
    }

    /**
     * If {@code saved} is a {@code <name>.png} directly inside an {@code eyes/<kind>/} folder,
     * sends it to the server. Silently does nothing anywhere else.
     */
    private void uploadIfEyeTexture(File saved) {
        try {
            File kindDir = saved.getParentFile();
            if (kindDir == null) return;
            String kind = kindDir.getName();
            // For example, a path ending in eyes/<kind>/blink.png, with a valid kind, is uploaded
            // under the name blink.
            if (!ServerEyeTextures.isValidKind(kind)) return;                  // only known kind folders
            File eyesDir = kindDir.getParentFile();
            if (eyesDir == null || !"eyes".equals(eyesDir.getName())) return; // only under an eyes/ folder
            String fileName = saved.getName();
            if (!fileName.toLowerCase(Locale.ROOT).endsWith(".png")) return;  // only PNGs
            // Strips the 4 characters of the extension. The check above is case-insensitive, so
            // ".PNG" is stripped the same way.
            String name = fileName.substring(0, fileName.length() - 4);
            byte[] png = Files.readAllBytes(saved.toPath());
            Services.PACKET.sendToServer(new C2SUploadEyeTexture(kind, name, png));
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.warn("Could not upload eye texture {}", saved, e);
        }
    }

    /** Applies the current tool at a screen position (only inside the canvas view). */
    private boolean strokeAt(double mouseX, double mouseY) {
        if (canvas == null) {
            return false;
        }
        // Math.floor rather than an int cast, so positions left of or above the view give negative
        // indices and are rejected. For example, mouseX = viewX - 3 at scale 4 gives -0.75, which
        // floors to -1. A cast would give 0 and paint column 0.
        int px = (int) Math.floor((mouseX - viewX) / viewScale);
        int py = (int) Math.floor((mouseY - viewY) / viewScale);
        if (px < 0 || py < 0 || px >= canvas.width() || py >= canvas.height()) {
            return false;
        }
        switch (tool) {
            case BRUSH -> stamp(px, py, color);
            case ERASER -> stamp(px, py, 0);
            case FILL -> canvas.fill(px, py, color);
            // Picking a transparent pixel keeps its RGB channels but makes them opaque.
            case PICK -> color = opaque(canvas.get(px, py));
            default -> {
                // PICK_SCREEN is handled on click by pickScreen.
            }
        }
        // A pick changes only the colour, so the image is not marked unsaved.
        if (tool != Tool.PICK) {
            dirty = true;
        }
        previewDirty = true;
        return true;
    }

    /** Square brush stamp centered on (cx, cy) with the configured size. */
    private void stamp(int cx, int cy, int c) {
        // brushSize 3 gives r = 2, a 5x5 square centred on the clicked pixel.
        int r = brushSize - 1;
        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                canvas.set(cx + dx, cy + dy, c);
            }
        }
    }

    /** Picks a color from the reference skin when the click lands on it. */
    private boolean pickFromSkin(double mouseX, double mouseY) {
        if (skinRef == null || !showSkinReference()) {
            return false;
        }
        int px = (int) Math.floor((mouseX - skinX) / skinScale);
        int py = (int) Math.floor((mouseY - skinY) / skinScale);
        if (px < 0 || py < 0 || px >= skinRef.width() || py >= skinRef.height()) {
            return false;
        }
        int sampled = skinRef.get(px, py);
        // Transparent reference pixels leave the colour unchanged but still consume the click, so
        // it never paints the canvas underneath.
        if ((sampled >>> 24) != 0) {
            color = opaque(sampled);
        }
        return true;
    }

    /**
     * Samples the pixel under the cursor directly from the framebuffer.
     *
     * @return the sampled ARGB color (alpha forced opaque, ready to draw with)
     */
    private int pickScreen(double mouseX, double mouseY) {
        double scale = this.f_96541_.m_91268_().m_85449_();
        int fbX = (int) (mouseX * scale);
        // glReadPixels counts rows from the bottom of the framebuffer while GUI y grows downward,
        // so the GUI coordinate is scaled and then subtracted from the value returned by m_85442_.
        // For example, with a scale of 2 and mouseY 100, 200 is subtracted.
        int fbY = (int) (this.f_96541_.m_91268_().m_85442_() - mouseY * scale);
        ByteBuffer buf = ByteBuffer.allocateDirect(4);
        // Reads one RGBA pixel of whatever is currently drawn. The alpha byte is ignored below, so
        // the result is always opaque.
        GL11.glReadPixels(fbX, fbY, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        int r = buf.get(0) & 0xFF;
        int g = buf.get(1) & 0xFF;
        int b = buf.get(2) & 0xFF;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Hit-tests the bottom color palette. */
    private boolean pickSwatch(double mouseX, double mouseY) {
        // Must match drawPalette. Slot i starts at x = 94 + 16 * i and is 14 wide, so the 16 slots
        // end at x = 348.
        int sx = 94;
        int sy = this.f_96544_ - 24;
        int sw = 14;
        for (int i = 0; i < PALETTE.length; i++) {
            int bx = sx + i * (sw + 2);
            if (mouseX >= bx && mouseX < bx + sw && mouseY >= sy && mouseY < sy + 14) {
                // The transparent slot sets color to 0, so the brush then paints fully transparent
                // pixels.
                color = PALETTE[i];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so pressing a tool button never paints underneath it.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        // Only the left button edits. Every other button falls through unhandled.
        if (mode != Mode.EDIT || button != 0) {
            return false;
        }
        // The hit order decides which target wins: picker, then palette, then skin reference, then
        // screen pick, then canvas. Starting on the picker sets draggingHsv, so the drag keeps
        // steering the picker even when it crosses the canvas.
        if (pickHsv(mouseX, mouseY)) {
            draggingHsv = true;
            return true;
        }
        if (pickSwatch(mouseX, mouseY)) {
            return true;
        }
        if (pickFromSkin(mouseX, mouseY)) {
            syncHsv();
            return true;
        }
        // Checked before canvasHit, so with this tool a click on the canvas samples the colour
        // shown there instead of painting it.
        if (tool == Tool.PICK_SCREEN) {
            color = pickScreen(mouseX, mouseY);
            syncHsv();
            return true;
        }
        if (canvasHit(mouseX, mouseY)) {
            if (tool == Tool.BRUSH || tool == Tool.ERASER || tool == Tool.FILL) {
                // A single snapshot is taken per press, before the first stamp, so a whole brush
                // or eraser drag undoes as one step. The pick tools change no pixels and push
                // nothing, so the redo stack survives a pick.
                pushUndo();
            }
            strokeAt(mouseX, mouseY);
            if (tool == Tool.PICK) {
                syncHsv();
            }
            // Only brush and eraser keep working while dragging. A fill happens once per press,
            // and a pick happens once per click.
            painting = tool == Tool.BRUSH || tool == Tool.ERASER;
            return true;
        }
        return false;
    }

    /** Whether the screen position falls inside the drawable canvas view. */
    private boolean canvasHit(double mouseX, double mouseY) {
        return canvas != null
                && mouseX >= viewX && mouseY >= viewY
                && mouseX < viewX + canvas.width() * viewScale
                && mouseY < viewY + canvas.height() * viewScale;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A picker drag takes precedence over painting. Both flags are cleared on release.
        if (draggingHsv) {
            pickHsv(mouseX, mouseY);
            return true;
        }
        if (painting) {
            strokeAt(mouseX, mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        painting = false;
        draggingHsv = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mode == Mode.BROWSE) {
            // Each wheel notch moves one row whatever its magnitude, and scrolling up moves toward
            // the start. The last entry can be scrolled up to the top row.
            int max = Math.max(0, entries.size() - 1);
            scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
            rebuild();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (mode == Mode.EDIT && Screen.m_96637_()) {
            if (keyCode == GLFW.GLFW_KEY_Z) {
                undo();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y) {
                redo();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_S) {
                save();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // ── rendering ───────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280614_(this.f_96547_, this.m_96636_(), 8, 8, 0xFFFFFFFF, false);

        if (mode == Mode.BROWSE) {
            String path = currentDir == null ? Translation.message("screen.texedit.roots").getString()
                    : currentDir.getName();
            graphics.m_280614_(this.f_96547_, Component.m_237113_(path), 172, 10, 0xFFB0B0B0, false);
            return;
        }

        drawGrid(graphics, canvas, viewX, viewY, viewScale);
        if (showSkinReference()) {
            graphics.m_280614_(this.f_96547_, Translation.message("screen.texedit.skin"),
                    skinX, skinY - 10, 0xFFB0B0B0, false);
            drawGrid(graphics, skinRef, skinX, skinY, skinScale);
        }
        drawPalette(graphics);
        drawColorPicker(graphics);
        if (previewVisible()) {
            drawCharacterPreview(graphics, mouseX, mouseY);
        }

        String info = (file == null ? "" : file.getName())
                + "  " + (canvas == null ? "" : canvas.width() + "x" + canvas.height())
                + "  x" + viewScale + (dirty ? "  *" : "");
        graphics.m_280614_(this.f_96547_, Component.m_237113_(info), 94, 12, 0xFFB0B0B0, false);
        // Current color swatch in the top-right corner.
        graphics.m_280509_(this.f_96543_ - 22, 8, this.f_96543_ - 6, 20, 0xFF000000);
        // Shown opaque, so the transparent colour appears black here.
        graphics.m_280509_(this.f_96543_ - 21, 9, this.f_96543_ - 7, 19, 0xFF000000 | (color & 0xFFFFFF));
    }

    /** Draws a texture onto a checkered transparency background with a thin border. */
    private void drawGrid(GuiGraphics graphics, TextureCanvas c, int ox, int oy, int scale) {
        if (c == null) {
            return;
        }
        for (int y = 0; y < c.height(); y++) {
            for (int x = 0; x < c.width(); x++) {
                int px0 = ox + x * scale;
                int py0 = oy + y * scale;
                int argb = c.get(x, y);
                if ((argb >>> 24) == 0) {
                    // Checkerboard by texel parity. Pixels with any alpha are drawn with their own
                    // alpha.
                    int shade = ((x + y) & 1) == 0 ? 0xFF3A3A3A : 0xFF2C2C2C;
                    graphics.m_280509_(px0, py0, px0 + scale, py0 + scale, shade);
                } else {
                    graphics.m_280509_(px0, py0, px0 + scale, py0 + scale, argb);
                }
            }
        }
        int x2 = ox + c.width() * scale;
        int y2 = oy + c.height() * scale;
        // Border drawn one pixel outside the image on all four sides.
        graphics.m_280509_(ox - 1, oy - 1, x2 + 1, oy, 0xFF000000);
        graphics.m_280509_(ox - 1, y2, x2 + 1, y2 + 1, 0xFF000000);
        graphics.m_280509_(ox - 1, oy - 1, ox, y2 + 1, 0xFF000000);
        graphics.m_280509_(x2, oy - 1, x2 + 1, y2 + 1, 0xFF000000);
    }

    private void drawPalette(GuiGraphics graphics) {
        int sx = 94;
        int sy = this.f_96544_ - 24;
        int sw = 14;
        for (int i = 0; i < PALETTE.length; i++) {
            int bx = sx + i * (sw + 2);
            int c = PALETTE[i];
            if ((c >>> 24) == 0) {
                // Transparent slot: grey with an "x".
                graphics.m_280509_(bx, sy, bx + sw, sy + 14, 0xFF3A3A3A);
                graphics.m_280614_(this.f_96547_, Component.m_237113_("x"), bx + 4, sy + 3, 0xFFFFFFFF, false);
            } else {
                graphics.m_280509_(bx, sy, bx + sw, sy + 14, c);
            }
            // Alpha is compared too, so opaque black 0xFF000000 does not also mark the transparent
            // slot 0x00000000.
            if ((c & 0xFFFFFF) == (color & 0xFFFFFF) && (c >>> 24) == (color >>> 24)) {
                graphics.m_280509_(bx - 1, sy - 2, bx + sw + 1, sy - 1, 0xFFFFFFFF);
            }
        }
    }

    /** Recomputes the HSV from the current RGB color (after a swatch/sample pick). */
    private void syncHsv() {
        // RGBtoHSB ignores alpha. The transparent colour 0 reads as hue 0, saturation 0, value 0.
        float[] hsb = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);
        hue = hsb[0];
        sat = hsb[1];
        val = hsb[2];
    }

    /** Builds the current RGB color from the HSV components (always opaque). */
    private void applyHsv() {
        // Any alpha is dropped. Using the picker after choosing the transparent slot yields an
        // opaque colour.
        color = 0xFF000000 | (Color.HSBtoRGB(hue, sat, val) & 0xFFFFFF);
    }

    /**
     * Samples the advanced picker at a screen position (SV square or hue strip).
     *
     * @return {@code true} if the click/drag was on the picker
     */
    private boolean pickHsv(double mouseX, double mouseY) {
        if (mouseX >= pickerX && mouseX < pickerX + SV_SIZE
                && mouseY >= pickerY && mouseY < pickerY + SV_SIZE) {
            // Dividing by SV_SIZE - 1 maps the last pixel column exactly to 1. For example, offset
            // 59 gives 59 / 59 = 1, and offset 30 gives about 0.51.
            sat = clamp01((float) ((mouseX - pickerX) / (SV_SIZE - 1)));
            // Inverted so the top row is full value and the bottom row is black.
            val = 1f - clamp01((float) ((mouseY - pickerY) / (SV_SIZE - 1)));
            applyHsv();
            return true;
        }
        // The strip starts 2 pixels below the square. Clicks in that gap hit neither part.
        int hy = pickerY + SV_SIZE + 2;
        if (mouseX >= pickerX && mouseX < pickerX + SV_SIZE
                && mouseY >= hy && mouseY < hy + HUE_H) {
            hue = clamp01((float) ((mouseX - pickerX) / (SV_SIZE - 1)));
            applyHsv();
            return true;
        }
        return false;
    }

    /** Draws the advanced picker: saturation/value square + hue strip (1px steps). */
    private void drawColorPicker(GuiGraphics graphics) {
        for (int yy = 0; yy < SV_SIZE; yy++) {
            for (int xx = 0; xx < SV_SIZE; xx++) {
                int c = 0xFF000000 | (Color.HSBtoRGB(hue, xx / (float) (SV_SIZE - 1), 1f - yy / (float) (SV_SIZE - 1)) & 0xFFFFFF);
                graphics.m_280509_(pickerX + xx, pickerY + yy, pickerX + xx + 1, pickerY + yy + 1, c);
            }
        }
        // Inverse of the mapping in pickHsv, so the marker sits on the pixel that produced the
        // current saturation and value.
        int cx = pickerX + (int) (sat * (SV_SIZE - 1));
        int cy = pickerY + (int) ((1f - val) * (SV_SIZE - 1));
        graphics.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFFFFFF);
        graphics.m_280509_(cx, cy, cx + 1, cy + 1, 0xFF000000);

        int hy = pickerY + SV_SIZE + 2;
        for (int xx = 0; xx < SV_SIZE; xx++) {
            int c = 0xFF000000 | (Color.HSBtoRGB(xx / (float) (SV_SIZE - 1), 1f, 1f) & 0xFFFFFF);
            graphics.m_280509_(pickerX + xx, hy, pickerX + xx + 1, hy + HUE_H, c);
        }
        int hx = pickerX + (int) (hue * (SV_SIZE - 1));
        graphics.m_280509_(hx - 1, hy, hx + 1, hy + HUE_H, 0xFFFFFFFF);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private Component label(String key, boolean selected) {
        Component base = Translation.message(key);
        // The selected tool is marked with a "> " prefix.
        return selected ? Component.m_237113_("> ").m_6881_().m_7220_(base) : base;
    }

    /** Strips the alpha of a sampled color so it can be painted opaque. */
    private static int opaque(int argb) {
        return 0xFF000000 | (argb & 0xFFFFFF);
    }

    private static String trim(String s, int max) {
        // The result never exceeds max characters. With 28, a long name keeps 27 characters plus
        // the ellipsis.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // In drawer mode this hands the bytes to the callback instead of writing a file.
        if (dirty) {
            // Never lose work on Esc: persist the current edit first.
            save();
        }
        this.f_96541_.m_91152_(lastScreen);
    }
}
