package fr.evvirel.narrativecraft.client.screens;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneAnimationsAssignScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneCharacterPickerScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.cutscene.CutsceneEntryListScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.eyes.CharacterEyesTarget;
import fr.evvirel.narrativecraft.client.screens.narrative.eyes.EyesEditScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.interaction.InteractionEntryListScreen;
import fr.evvirel.narrativecraft.client.screens.narrative.nopasszone.NoPassZoneGroupListScreen;
import fr.evvirel.narrativecraft.narrative.NarrativeEntry;
import fr.evvirel.narrativecraft.narrative.NarrativeEntryPayload;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.NarrativeManager;
import fr.evvirel.narrativecraft.narrative.NewEntryPayload;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.animation.AnimationPayload;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterPayload;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.character.CharacterType;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutscenePayload;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZoneGroup;
import fr.evvirel.narrativecraft.narrative.nopasszone.NoPassZonePayload;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.narrative.subscene.SubscenePayload;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.network.C2SRequestCharacterEquipment;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cutscene.BiCutsceneEnter;
import fr.evvirel.narrativecraft.network.interaction.BiInteractionEnter;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.nopasszone.BiNoPassZoneEnter;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The entries of one kind that belong to a chapter or a scene, or the story's chapters or characters, one row each:
 * the entry's button opens its next list or its editor, the pencil renames it and the cross deletes it; the plus adds
 * one. Rows that don't fit are paged.
 */
public class NarrativeEntryListScreen<T extends NarrativeEntry<?>> extends Screen {

    private static final int ROW_HEIGHT = 24;

    protected final List<T> entries;
    /** The list handed in, read again when the server added an entry. */
    private final List<T> source;
    protected final Screen lastScreen;
    protected final Class<T> entryType;
    protected final NarrativeEntry<?> parentEntry;
    protected final String breadCrumb;
    protected int buttonWidth = 140;
    private int page;

    public NarrativeEntryListScreen(Component title, List<T> entries, Screen lastScreen, Class<T> entryType,
                                    NarrativeEntry<?> parentEntry, String breadCrumb) {
        super(title);
        // A copy, so a delete can drop the row whatever list the caller handed in.
        this.entries = new ArrayList<>(entries);
        this.source = entries;
        this.lastScreen = lastScreen;
        this.entryType = entryType;
        this.parentEntry = parentEntry;
        this.breadCrumb = breadCrumb;
    }

    private int rowsPerPage() {
        return Math.max(1, (f_96544_ - 110) / ROW_HEIGHT);
    }

    @Override
    protected void m_7856_() {
        int pages = Math.max(1, (entries.size() + rowsPerPage() - 1) / rowsPerPage());
        page = Math.min(page, pages - 1);
        int x = f_96543_ / 2 - buttonWidth / 2;
        int y = 75;
        int end = Math.min(entries.size(), (page + 1) * rowsPerPage());
        for (int i = page * rowsPerPage(); i < end; i++) {
            addWidgetsForItem(x, y, entries.get(i));
            y += ROW_HEIGHT;
        }
        int bottom = f_96544_ - 30;
        if (page > 0) {
            m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> turnPage(-1)).m_252987_(x - 25, bottom, 20, 20).m_253136_());
        }
        if (page < pages - 1) {
            m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> turnPage(1)).m_252987_(x + buttonWidth + 5, bottom, 20, 20).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_()).m_252987_(x, bottom, buttonWidth, 20).m_253136_());
        // The list comes back before the add is sent, so it is the open screen when the server's answer arrives.
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> f_96541_.m_91152_(new InputScreen(
                Component.m_237113_("Name"), name -> {
                    if (pick(null, name)) return;
                    f_96541_.m_91152_(this);
                    Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.add(UUID.randomUUID(), newPayload(name)));
                }, this, 64))).m_252987_(f_96543_ / 2 + buttonWidth / 2 - 15, 45, 20, 20).m_253136_());
    }

    /** The wire form of a new entry of this list's kind, in the chapter or scene that the list belongs to. */
    private NarrativeEntryPayload newPayload(String name) {
        UUID chapterId = parentEntry instanceof Scene scene ? scene.getChapter().getId()
                : parentEntry instanceof Chapter chapter ? chapter.getId() : NewEntryPayload.NONE;
        UUID sceneId = parentEntry instanceof Scene scene ? scene.getId() : NewEntryPayload.NONE;
        if (entryType == Cutscene.class) return new CutscenePayload(name, "", sceneId, chapterId, List.of(), List.of());
        if (entryType == NoPassZoneGroup.class) return new NoPassZonePayload(name, "", chapterId, sceneId);
        return new NewEntryPayload(name, "", entryType.getSimpleName(), chapterId, sceneId);
    }

    /**
     * A scene's animation is played by a character and a subscene plays some of the scene's animations: they are
     * picked before the new entry ({@code item} null) or the changed one is sent. False for the kinds that pick nothing.
     */
    private boolean pick(T item, String name) {
        if (!(parentEntry instanceof Scene scene) || (entryType != Animation.class && entryType != Subscene.class)) return false;
        String description = item == null ? "" : item.getDescription();
        UUID chapterId = scene.getChapter().getId();
        Consumer<NarrativeEntryPayload> send = payload -> {
            f_96541_.m_91152_(this);
            Services.PACKET.sendToServer(item == null ? BiSyncNarrativeEntryPacket.add(UUID.randomUUID(), payload)
                    : BiSyncNarrativeEntryPacket.edit(item.getId(), payload));
        };
        if (entryType == Animation.class) {
            f_96541_.m_91152_(new CutsceneCharacterPickerScreen(this, new ArrayList<>(NarrativeCraftMod.getInstance().getCharacterManager().getList()),
                    character -> send.accept(new AnimationPayload(name, description, scene.getId(), chapterId, character.getId()))));
        } else {
            f_96541_.m_91152_(new CutsceneAnimationsAssignScreen(name, scene, item instanceof Subscene subscene ? subscene.getAnimations() : List.of(),
                    animations -> send.accept(new SubscenePayload(name, description, scene.getId(), chapterId,
                            animations.stream().map(Animation::getId).toList()))));
        }
        return true;
    }

    /** Shows again, with the entries that the list handed in holds now and this one doesn't, after the server added one. */
    public void refresh() {
        for (T entry : source) {
            if (!entries.contains(entry)) entries.add(entry);
        }
        f_96541_.m_91152_(this);
    }

    private void turnPage(int delta) {
        page += delta;
        reload();
    }

    /** The row of one entry: its button, then edit and delete. */
    public void addWidgetsForItem(int x, int y, T item) {
        addMainButton(x, y, item);
        Button edit = addEditButton(x + buttonWidth + 5, y, item);
        addDeleteButton(edit.m_252754_() + edit.m_5711_() + 5, y, item);
    }

    protected Button addMainButton(int x, int y, T item) {
        Button button = Button.m_253074_(Component.m_237113_(item.formattedName()), b -> open(item))
                .m_252987_(x, y, buttonWidth, 20).m_253136_();
        return m_142416_(button);
    }

    protected Button addEditButton(int x, int y, T item) {
        Button button = Button.m_253074_(Component.m_237113_("✎"), b -> f_96541_.m_91152_(new InputScreen(
                Component.m_237113_("Name"), name -> {
                    if (name != null && !name.isBlank()) {
                        // The server renames the entry, unless another entry of its list has that name; the list
                        // follows its answer.
                        String oldName = item.getName();
                        item.setName(name.trim());
                        var payload = item.toPayload();
                        item.setName(oldName);
                        Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.edit(item.getId(), payload));
                    }
                    f_96541_.m_91152_(this);
                }, this, 64))).m_252987_(x, y, 20, 20).m_253136_();
        return m_142416_(button);
    }

    protected Button addDeleteButton(int x, int y, T item) {
        Button button = Button.m_253074_(Component.m_237113_("✖"), b -> {
            Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.delete(item.getId(), item.toPayload()));
            entries.remove(item);
            reload();
        }).m_252987_(x, y, 20, 20).m_253136_();
        return m_142416_(button);
    }

    /**
     * A chapter opens its scenes, a scene and a character their menus; an animation picks its character again and a
     * subscene its animations; another entry of a scene asks the server to open its editor, which then takes the screen.
     */
    private void open(T item) {
        String crumb = breadCrumb + " > " + item.formattedName();
        if (item instanceof Chapter chapter) {
            f_96541_.m_91152_(new NarrativeEntryListScreen<>(Component.m_237113_("Scenes"), chapter.getSceneManager().getList(),
                    this, Scene.class, chapter, crumb));
            return;
        }
        if (item instanceof Scene scene) {
            f_96541_.m_91152_(sceneMenu(scene, this, crumb));
            return;
        }
        if (item instanceof CharacterStory character) {
            f_96541_.m_91152_(characterMenu(character, this, crumb));
            return;
        }
        if (!(parentEntry instanceof Scene scene) || pick(item, item.getName())) return;
        f_96541_.m_91152_(null);
        if (entryType == Cutscene.class) {
            Services.PACKET.sendToServer(new BiCutsceneEnter(scene.getChapter().getId(), scene.getId(), item.getId(), NarrativeEnvironment.DEVELOPMENT));
        } else if (entryType == CameraAngle.class) {
            Services.PACKET.sendToServer(new BiCameraAngleEnter(scene.getChapter().getId(), scene.getId(), item.getId()));
        } else if (entryType == Interaction.class) {
            Services.PACKET.sendToServer(new BiInteractionEnter(scene.getChapter().getId(), scene.getId(), item.getId(), NarrativeEnvironment.DEVELOPMENT));
        } else if (item instanceof NoPassZoneGroup group) {
            Services.PACKET.sendToServer(new BiNoPassZoneEnter(group, NarrativeEnvironment.DEVELOPMENT));
        }
    }

    /** The way into the editors: the chapters, the characters and the main screen's editor. */
    public static Screen story() {
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        String crumb = "NarrativeCraft";
        return menu(crumb, null, List.of(
                Map.entry("Chapters", menu -> new NarrativeEntryListScreen<>(Component.m_237113_("Chapters"),
                        mod.getChapterManager().getList(), menu, Chapter.class, null, crumb)),
                Map.entry("Characters", menu -> new NarrativeEntryListScreen<>(Component.m_237113_("Characters"),
                        mod.getCharacterManager().getList(), menu, CharacterStory.class, null, crumb)),
                Map.entry("Main screen", menu -> {
                    Services.PACKET.sendToServer(BiMainScreenEnter.INSTANCE);
                    return null;
                })));
    }

    /** The lists of a scene's entries. */
    private static Screen sceneMenu(Scene scene, Screen lastScreen, String crumb) {
        return menu(crumb, lastScreen, List.of(
                Map.entry("Animations", menu -> new NarrativeEntryListScreen<>(Component.m_237113_("Animations"),
                        scene.getManager(Animation.class, NarrativeManager::new).getList(), menu, Animation.class, scene, crumb)),
                Map.entry("Subscenes", menu -> new NarrativeEntryListScreen<>(Component.m_237113_("Subscenes"),
                        scene.getManager(Subscene.class, NarrativeManager::new).getList(), menu, Subscene.class, scene, crumb)),
                Map.entry("Cutscenes", menu -> new CutsceneEntryListScreen(Component.m_237113_("Cutscenes"),
                        scene.getManager(Cutscene.class, NarrativeManager::new).getList(), menu, scene, crumb)),
                Map.entry("Camera angles", menu -> new NarrativeEntryListScreen<>(Component.m_237113_("Camera angles"),
                        scene.getManager(CameraAngle.class, NarrativeManager::new).getList(), menu, CameraAngle.class, scene, crumb)),
                Map.entry("Interactions", menu -> new InteractionEntryListScreen(Component.m_237113_("Interactions"),
                        scene.getManager(Interaction.class, NarrativeManager::new).getList(), menu, scene, crumb)),
                Map.entry("No pass zones", menu -> new NoPassZoneGroupListScreen(Component.m_237113_("No pass zones"),
                        scene.getNoPassZoneManager().getList(), menu, scene, crumb))));
    }

    /**
     * A character's editors: its equipment, which the server sends first; its eyes, whose texture tab holds the skin
     * editor that imports its skin; whether it is a main character, which a party member may play.
     */
    private static Screen characterMenu(CharacterStory character, Screen lastScreen, String crumb) {
        return characterMenu(character, lastScreen, crumb, character.getMainCharacterAttribute().isMainCharacter());
    }

    private static Screen characterMenu(CharacterStory character, Screen lastScreen, String crumb, boolean main) {
        String editorType = character.getCharacterType() == CharacterType.NPC ? "npc" : "character";
        String id = character.getId().toString();
        return menu(crumb, lastScreen, List.of(
                Map.entry("Equipment", menu -> {
                    Services.PACKET.sendToServer(new C2SRequestCharacterEquipment(editorType, id));
                    return null;
                }),
                Map.entry("Eyes and skin", menu -> new EyesEditScreen(new CharacterEyesTarget(character), menu)),
                Map.entry("Main character: " + (main ? "ON" : "OFF"), menu -> {
                    Services.PACKET.sendToServer(BiSyncNarrativeEntryPacket.edit(character.getId(),
                            new CharacterPayload(character.getName(), character.getDescription(), !main)));
                    return characterMenu(character, lastScreen, crumb, !main);
                })));
    }

    /**
     * A page of buttons, one per choice; Back returns to {@code lastScreen}. A choice is given the menu to come back
     * to, and answers the screen it opens, or null when the server's answer opens one.
     */
    private static Screen menu(String title, Screen lastScreen, List<Map.Entry<String, Function<Screen, Screen>>> choices) {
        return new Menu(Component.m_237113_(title), lastScreen, choices);
    }

    private static class Menu extends PaginationsItemsScreen<Map.Entry<String, Function<Screen, Screen>>> {

        private final Screen lastScreen;

        Menu(Component title, Screen lastScreen, List<Map.Entry<String, Function<Screen, Screen>>> choices) {
            super(title, choices);
            this.lastScreen = lastScreen;
        }

        @Override
        protected String getItemName(Map.Entry<String, Function<Screen, Screen>> item) {
            return item.getKey();
        }

        @Override
        protected void onItemClicked(Map.Entry<String, Function<Screen, Screen>> item) {
            Screen next = item.getValue().apply(this);
            if (next != null) f_96541_.m_91152_(next);
        }

        @Override
        protected boolean isItemClickable(Map.Entry<String, Function<Screen, Screen>> item) {
            return true;
        }

        @Override
        public void m_7379_() {
            f_96541_.m_91152_(lastScreen);
        }
    }

    /** Builds the rows again, after the list changed. */
    protected void reload() {
        m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, breadCrumb, f_96543_ / 2, 20, 0xAAAAAA);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 40, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
