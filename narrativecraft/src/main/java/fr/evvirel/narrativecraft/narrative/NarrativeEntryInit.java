/*
 * Builds the server's story from files and sends it to players. On the first init call it
 * registers five scene-level kinds with the file registry. Each kind pairs a class with its folder
 * name, a manager factory, a way to find its scene, and a JSON writer and reader; later calls skip
 * that step. init then has the registry load the story folder, reads the main screen's camera
 * angle into a new angle given to the mod, and writes the ink files. sendDataToPlayer walks
 * characters, chapters, scenes and every registered scene kind, sending each entry as an add
 * packet.
 */
package fr.evvirel.narrativecraft.narrative;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.files.InkFileGenerator;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry.SceneKind;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.chapter.Chapter;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneManager;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.scene.Scene;
import fr.evvirel.narrativecraft.narrative.subscene.Subscene;
import fr.evvirel.narrativecraft.narrative.subscene.SubsceneManager;
import fr.evvirel.narrativecraft.network.BiSyncNarrativeEntryPacket;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.platform.Services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Loads the story when the server starts and sends it to each player who joins.
 */
public class NarrativeEntryInit {

    /**
     * Static, so it outlives one server: a second init in the same process loads the files again
     * but does not register the same kinds twice.
     */
    private static boolean kindsRegistered;

    /**
     * Reads the story folder of the server's world, {@code <world>/narrativecraft}, and the main screen, then
     * writes the ink skeleton. A scene's animations load first, then its subscenes and its cutscenes, which refer
     * to them.
     */
    public static void init(MinecraftServer server) {
        NarrativeCraftFileRegistry registry = NarrativeCraftFileRegistry.getInstance();
        if (!kindsRegistered) {
            kindsRegistered = true;
            // An animation file is a header plus its recordings as Base64 bytes, written and read
            // by writeAnimation and readAnimation below.
            registry.registerSceneKind(new SceneKind<>(Animation.class, "animations", NarrativeManager::new, Animation::getScene,
                    NarrativeEntryInit::writeAnimation, NarrativeEntryInit::readAnimation));
            // A subscene's file keeps only the ids of its animations, not copies of them.
            registry.registerSceneKind(new SceneKind<>(Subscene.class, "subscenes", SubsceneManager::new, Subscene::getScene,
                    subscene -> {
                        JsonObject json = NarrativeCraftFileRegistry.header(subscene);
                        JsonArray ids = new JsonArray();
                        subscene.getAnimations().forEach(animation -> ids.add(animation.getId().toString()));
                        json.add("animations", ids);
                        return json;
                    },
                    (json, scene) -> {
                        List<Animation> animations = new ArrayList<>();
                        // Each id is looked up in the scene's animation manager, got with the same
                        // factory the animation kind registers, so a subscene only finds
                        // animations already held by its scene.
                        for (JsonElement id : json.getAsJsonArray("animations")) {
                            Animation animation = scene.getManager(Animation.class, NarrativeManager::new).getById(UUID.fromString(id.getAsString()));
                            // An id with no matching animation is skipped, so a subscene saved
                            // with three ids, one of them gone, loads with two animations.
                            if (animation != null) animations.add(animation);
                        }
                        return new Subscene(NarrativeCraftFileRegistry.id(json), json.get("name").getAsString(),
                                json.get("description").getAsString(), scene, animations);
                    }));
            // Cutscene reading also takes the mod's cutscene layer registry, which the
            // deserializer uses to rebuild the cutscene.
            registry.registerSceneKind(new SceneKind<>(Cutscene.class, "cutscenes", CutsceneManager::new, Cutscene::getScene,
                    CutsceneSerializer::serialize,
                    (json, scene) -> CutsceneSerializer.deserialize(json, scene, NarrativeCraftMod.getInstance().getCutsceneLayerRegistry())));
            registry.registerSceneKind(new SceneKind<>(CameraAngle.class, "camera_angles", NarrativeManager::new, CameraAngle::getScene,
                    angle -> {
                        JsonObject json = NarrativeCraftFileRegistry.header(angle);
                        // The angle's data text is parsed and stored as a nested JSON object
                        // rather than an escaped string; the reader turns it back into text with
                        // toString before deserializing.
                        json.add("data", JsonParser.parseString(CameraAngleSerializer.serializeData(angle)));
                        return json;
                    },
                    (json, scene) -> {
                        CameraAngle angle = new CameraAngle(NarrativeCraftFileRegistry.id(json), json.get("name").getAsString(),
                                json.get("description").getAsString(), scene);
                        CameraAngleSerializer.deserializeData(json.get("data").toString(), angle);
                        return angle;
                    }));
            registry.registerSceneKind(new SceneKind<>(Interaction.class, "interactions", NarrativeManager::new, Interaction::getScene,
                    interaction -> {
                        JsonObject json = NarrativeCraftFileRegistry.header(interaction);
                        // Unlike a camera angle, an interaction keeps its data JSON as a plain
                        // string property, and the reader hands that string back unchanged to
                        // setDataJson.
                        json.addProperty("data", interaction.getDataJson());
                        return json;
                    },
                    (json, scene) -> {
                        Interaction interaction = new Interaction(NarrativeCraftFileRegistry.id(json), json.get("name").getAsString(),
                                json.get("description").getAsString(), scene);
                        interaction.setDataJson(json.get("data").getAsString());
                        return interaction;
                    }));
        }
        // The registry reads the narrativecraft folder under the path the server returns for this
        // level resource, using the kinds registered above for each scene.
        registry.load(server.m_129843_(LevelResource.f_78182_).resolve("narrativecraft").toFile());
        // The main screen belongs to no scene and gets a new random id on each start; with no file
        // it stays an angle with no views, placements or references.
        CameraAngle mainScreen = new CameraAngle(UUID.randomUUID(), "main_screen", "", null);
        File mainScreenFile = mainScreenFile();
        try {
            // A missing file is not an error: the empty angle is kept.
            if (mainScreenFile.exists()) {
                CameraAngleSerializer.deserializeData(Files.readString(mainScreenFile.toPath(), StandardCharsets.UTF_8), mainScreen);
            }
        } catch (Exception e) {
            NarrativeCraftMod.LOGGER.error("Could not read the main screen", e);
        }
        // The angle is handed to the mod whether or not reading worked.
        NarrativeCraftMod.getInstance().setMainScreenData(mainScreen);
        try {
            // Ink files are written after the story has loaded; a write failure is only logged, so
            // init still returns normally.
            InkFileGenerator.generateInkFiles();
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not write the ink files", e);
        }
    }

    /** An animation's file: its character and its recordings, in their binary form as Base64. */
    private static JsonObject writeAnimation(Animation animation) {
        // The character key is written only when one is set, and readAnimation treats a missing
        // key as no character.
        JsonObject json = NarrativeCraftFileRegistry.header(animation);
        if (animation.getCharacterStory() != null) json.addProperty("character", animation.getCharacterStory().getId().toString());
        // Binary layout: a four-byte count of recordings, then each recording as
        // RecordingData.write lays it out. readAnimation reads in the same order, so both must
        // change together.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(animation.getRecordingDataList().size());
            for (RecordingData data : animation.getRecordingDataList()) data.write(out);
        } catch (IOException e) {
            // Writing into a byte array stream does not fail by itself, so an IOException here
            // comes from a recording's write; it is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        // Base64 lets the raw bytes sit in a JSON string property.
        json.addProperty("recordings", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return json;
    }

    private static Animation readAnimation(JsonObject json, Scene scene) {
        // The link resolves only to a character that the mod's character manager already holds
        // when the animation is read.
        CharacterStory character = json.has("character")
                ? NarrativeCraftMod.getInstance().getCharacterManager().getById(UUID.fromString(json.get("character").getAsString()))
                : null;
        List<RecordingData> recordings = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(json.get("recordings").getAsString())))) {
            // The loop runs count times; a count of zero or less reads nothing and gives an
            // animation with no recordings, whose total tick is then 0.
            for (int count = in.readInt(); count > 0; count--) {
                // Each recording's actions are decoded with the mod's action registry.
                recordings.add(RecordingData.read(in, NarrativeCraftMod.getInstance().getActionRegistry()));
            }
        } catch (IOException e) {
            // A truncated or corrupt byte string fails here as an unchecked exception.
            throw new UncheckedIOException(e);
        }
        return new Animation(NarrativeCraftFileRegistry.id(json), json.get("name").getAsString(), json.get("description").getAsString(),
                scene, character, recordings);
    }

    /** Keeps the main screen's camera angle in {@code main_screen.json}; 0 when written, 1 when not. */
    public static int saveMainScreen(CameraAngle mainScreen) {
        try {
            // Overwrites the whole file with the same data JSON that init reads back at start.
            Files.writeString(mainScreenFile().toPath(), CameraAngleSerializer.serializeData(mainScreen), StandardCharsets.UTF_8);
            return 0;
        } catch (IOException e) {
            NarrativeCraftMod.LOGGER.error("Could not write the main screen", e);
            return 1;
        }
    }

    /**
     * The file sits in the main directory that the registry's init object reports, not in any
     * chapter or scene folder.
     */
    private static File mainScreenFile() {
        return new File(NarrativeCraftFileRegistry.getInstance().getInit().getMainDirectory(), "main_screen.json");
    }

    /** Sends the player every entry, parents before children, as added entries. */
    public static void sendDataToPlayer(ServerPlayer player) {
        // Characters are sent before chapters, and each chapter before its scenes, so a receiver
        // meets a parent before any payload that names it.
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        for (CharacterStory character : mod.getCharacterManager().getList()) send(player, character);
        for (Chapter chapter : mod.getChapterManager().getList()) {
            send(player, chapter);
            for (Scene scene : chapter.getSceneManager().getList()) {
                send(player, scene);
                // For each scene, the registered kinds are sent in the order the registry lists
                // them, all entries of one kind before the next.
                for (SceneKind<?> kind : NarrativeCraftFileRegistry.getInstance().getSceneKinds()) {
                    for (NarrativeEntry<?> entry : kind.of(scene).getList()) send(player, entry);
                }
            }
        }
    }

    private static void send(ServerPlayer player, NarrativeEntry<?> entry) {
        // Each entry goes out as an add packet with its id and its own payload, whose kind byte
        // tells the receiver which fields follow.
        Services.PACKET.sendToPlayer(player, BiSyncNarrativeEntryPacket.add(entry.getId(), entry.toPayload()));
    }
}
