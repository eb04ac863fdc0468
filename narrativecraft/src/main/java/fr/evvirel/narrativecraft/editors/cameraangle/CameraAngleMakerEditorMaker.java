/*
 * Two maps share placement ids as keys: placements keeps the insertion order, and
 * placementEntities maps each placement to its body. init sends the enter and data packets, spawns
 * one body per stored placement, then sends poses once. Every pose change rebuilds the limb and
 * eye snapshots from all placements and sends both to the player. stop discards the bodies and
 * clears their map but leaves placements as they are.
 */
package fr.evvirel.narrativecraft.editors.cameraangle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngle;
import fr.evvirel.narrativecraft.narrative.cameraangle.CameraAngleSerializer;
import fr.evvirel.narrativecraft.narrative.cameraangle.CharacterPlacement;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.AgePose;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbPoseSnapshot;
import fr.evvirel.narrativecraft.narrative.eyes.EyesSnapshot;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAngleEditorData;
import fr.evvirel.narrativecraft.network.cameraangle.S2CCameraAnglePlacementEntitySpawned;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneLimbPose;
import fr.evvirel.narrativecraft.network.eyes.S2CEyes;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.FakePlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Server half of the camera angle editor. Entering tells the player's client, which opens its side, and sends it
 * the angle's data; a body stands for each character placement, and the client's pose, bone, item and eye edits
 * are put on it at once. The angle itself changes only when the client saves it. Stopping removes the bodies and
 * tells the client to close.
 */
public class CameraAngleMakerEditorMaker implements EditorMaker {

    private final CameraAngle cameraAngle;
    private final PlayerSession playerSession;
    /**
     * Insertion-ordered, so poses are built in the order the placements were added.
     */
    private final Map<UUID, CharacterPlacement> placements = new LinkedHashMap<>();
    /**
     * addPlacement and removePlacement change both maps together; stop clears only this one.
     */
    private final Map<UUID, Entity> placementEntities = new HashMap<>();

    public CameraAngleMakerEditorMaker(CameraAngle cameraAngle, PlayerSession playerSession) {
        this.cameraAngle = cameraAngle;
        this.playerSession = playerSession;
    }

    @Override
    public void init() {
        ServerPlayer player = playerSession.getPlayer();
        Services.PACKET.sendToPlayer(player, new BiCameraAngleEnter(cameraAngle.getScene().getChapter().getId(),
                cameraAngle.getScene().getId(), cameraAngle.getId()));
        Services.PACKET.sendToPlayer(player, new S2CCameraAngleEditorData(CameraAngleSerializer.serializeData(cameraAngle)));
        // Each addPlacement call sends its own spawn packet; the poses follow once, after every
        // body exists.
        for (CharacterPlacement placement : cameraAngle.getCharacterPlacements()) {
            addPlacement(placement);
        }
        sendPoses();
    }

    /** A body for the placement, where it stands; the client learns its entity id. */
    public void addPlacement(CharacterPlacement placement) {
        placements.put(placement.getId(), placement);
        ServerPlayer player = playerSession.getPlayer();
        // The body's game profile takes the character story's id and name.
        FakePlayer body = new FakePlayer(player.m_284548_(),
                new GameProfile(placement.getCharacterStory().getId(), placement.getCharacterStory().getName()), true);
        Vec3 position = placement.getPosition();
        // Passes the placement's x, y and z, then its yaw and pitch.
        body.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, placement.getYaw(), placement.getPitch());
        player.m_284548_().m_7967_(body);
        placementEntities.put(placement.getId(), body);
        // Pairs the placement id with body.m_19879_(), the same number that sendPoses keys limb
        // poses, scale and eyes by.
        Services.PACKET.sendToPlayer(player, new S2CCameraAnglePlacementEntitySpawned(placement.getId(), body.m_19879_()));
    }

    /** The placement of that id, or null. */
    public CharacterPlacement getPlacement(UUID placementId) {
        return placements.get(placementId);
    }

    /** The body that stands for the placement, or null. */
    public Entity getEntity(UUID placementId) {
        return placementEntities.get(placementId);
    }

    /**
     * An unknown id changes neither map, but poses are still resent. Each send is rebuilt from the
     * remaining placements only, so a removed body no longer appears in it.
     */
    public void removePlacement(UUID placementId) {
        placements.remove(placementId);
        Entity body = placementEntities.remove(placementId);
        if (body != null) body.m_142687_(Entity.RemovalReason.DISCARDED);
        sendPoses();
    }

    /** Sets the placement's bone poses, keyed by bone, and its age. */
    public void setBonePoses(CharacterPlacement placement, String bonePosesJson, int age) {
        // Parsing happens before clearBonePoses, so JSON that is malformed or not an object throws
        // before the placement changes. Clearing first means that a bone missing from the JSON
        // loses its old pose instead of keeping it. Each key goes through BoneType.fromKey.
        JsonObject poses = JsonParser.parseString(bonePosesJson).getAsJsonObject();
        placement.clearBonePoses();
        for (String key : poses.keySet()) {
            placement.setBonePose(BoneType.fromKey(key), BoneTransform.fromJson(poses.getAsJsonObject(key)));
        }
        // The age is set after the bones, so a single sendPoses carries both.
        placement.setAge(age);
        sendPoses();
    }

    /** The bodies' limb poses, over their age's posture, and their eyes. */
    public void sendPoses() {
        LimbPoseSnapshot limbs = new LimbPoseSnapshot();
        EyesSnapshot eyes = new EyesSnapshot();
        for (CharacterPlacement placement : placements.values()) {
            Entity body = placementEntities.get(placement.getId());
            if (body == null) continue;
            // Starts from the age's posture and lets the placement's own bones override it: a bone
            // found in both maps takes the placement's transform.
            Map<BoneType, BoneTransform> pose = new HashMap<>(AgePose.postureFor(placement.getAge()));
            pose.putAll(placement.getBonePoses());
            pose.forEach((bone, transform) -> limbs.add(body.m_19879_(), bone, transform));
            // Scale is sent only for a non-neutral age.
            if (!AgePose.isNeutral(placement.getAge())) limbs.putScale(body.m_19879_(), AgePose.scaleFor(placement.getAge()));
            // Eyes are added only when enabled; otherwise that body is left out of the eye
            // snapshot.
            if (placement.getEyes().isEnabled()) eyes.add(body.m_19879_(), placement.getEyes());
        }
        // Both packets are sent every time, even when a snapshot holds nothing.
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), new S2CCutsceneLimbPose(limbs.toJson()));
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), new S2CEyes(eyes.toJson()));
    }

    @Override
    public void stop() {
        // Only bodies are discarded; the placements map and the angle itself stay as they are.
        for (Entity body : placementEntities.values()) {
            body.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        placementEntities.clear();
        // Empty strings are sent for limb poses and eyes before the stop packet goes out.
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), new S2CCutsceneLimbPose(""));
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), new S2CEyes(""));
        Services.PACKET.sendToPlayer(playerSession.getPlayer(), BiStopEditorMaker.INSTANCE);
    }

    /**
     * No per-tick work; bodies and poses change only through the calls above.
     */
    @Override
    public void tick() {
    }

    /**
     * Does nothing, so the player is not moved.
     */
    @Override
    public void teleportToEditorOrigin() {
    }

    @Override
    public NarrativeEnvironment getEnvironment() {
        // Always DEVELOPMENT, whoever entered.
        return NarrativeEnvironment.DEVELOPMENT;
    }

    public CameraAngle getCameraAngle() {
        return cameraAngle;
    }
}
