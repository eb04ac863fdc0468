package fr.evvirel.narrativecraft.editors.cutscene;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.math.Transformation;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.editors.cutscene.keyframes.Keyframe;
import fr.evvirel.narrativecraft.api.editors.cutscene.layers.ICutsceneLayer;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.client.editors.cutscene.CutsceneMakerEditorLayer;
import fr.evvirel.narrativecraft.client.editors.cutscene.layers.camera.CameraLayer;
import fr.evvirel.narrativecraft.client.editors.widgets.DialogFieldSet;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.vehicle.VehicleBridge;
import fr.evvirel.narrativecraft.dialog.DialogDataIO;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.editors.cutscene.keyframes.CameraKeyframe;
import fr.evvirel.narrativecraft.files.NarrativeCraftFileRegistry;
import fr.evvirel.narrativecraft.mixin.accessor.DisplayAccessor;
import fr.evvirel.narrativecraft.narrative.NarrativeEnvironment;
import fr.evvirel.narrativecraft.narrative.animation.Animation;
import fr.evvirel.narrativecraft.narrative.character.ICharacterStory;
import fr.evvirel.narrativecraft.narrative.cutscene.Cutscene;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneBlockDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneChoice;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneClip;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneCommandAction;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneDialog;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneEntity;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneItemDisplay;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneItemEvent;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneParticle;
import fr.evvirel.narrativecraft.narrative.cutscene.CutsceneSerializer;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.AgePose;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneTransform;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.BoneType;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.CutsceneLimbTrack;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.FreshAnimMode;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimation;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimationInstance;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimationStore;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbAnimations;
import fr.evvirel.narrativecraft.narrative.cutscene.animation.LimbPoseSnapshot;
import fr.evvirel.narrativecraft.narrative.cutscene.audio.CutsceneAudioTrack;
import fr.evvirel.narrativecraft.narrative.eyes.CutsceneEyeTrack;
import fr.evvirel.narrativecraft.narrative.eyes.EyeKeyframe;
import fr.evvirel.narrativecraft.narrative.eyes.EyesConfig;
import fr.evvirel.narrativecraft.narrative.eyes.EyesFollowMode;
import fr.evvirel.narrativecraft.narrative.eyes.EyesSnapshot;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.party.PartyMember;
import fr.evvirel.narrativecraft.narrative.party.VoteSession;
import fr.evvirel.narrativecraft.narrative.story.GameplayTransition;
import fr.evvirel.narrativecraft.narrative.story.StoryHandler;
import fr.evvirel.narrativecraft.network.BiStopEditorMaker;
import fr.evvirel.narrativecraft.network.cutscene.BiCutscenePlayHeadPacket;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneAudioData;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneChoices;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneChoicesClose;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneClips;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneDialogClear;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneDialogHide;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneDialogShow;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneEditorData;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneEntityTransforms;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneExtraTracks;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneLimbPose;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneMarkers;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutscenePlaybackState;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneSeek;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneWaitChunks;
import fr.evvirel.narrativecraft.network.cutscene.S2CNpcEntityMap;
import fr.evvirel.narrativecraft.network.cutscene.S2CPersistentLimbPose;
import fr.evvirel.narrativecraft.network.eyes.S2CCutsceneEyeKeyframes;
import fr.evvirel.narrativecraft.network.eyes.S2CEyes;
import fr.evvirel.narrativecraft.network.eyes.S2CPersistentEyes;
import fr.evvirel.narrativecraft.network.story.S2CCharacterStoryAction;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.playback.Playback;
import fr.evvirel.narrativecraft.playback.PlaybackContext;
import fr.evvirel.narrativecraft.recording.RecordingData;
import fr.evvirel.narrativecraft.recording.actions.EpicFightAnimAction;
import fr.evvirel.narrativecraft.recording.actions.MovementAction;
import fr.evvirel.narrativecraft.server.settings.NarrativeServerSettings;
import fr.evvirel.narrativecraft.session.PlayerSession;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Server-side owner of a running cutscene (editor or production playback). Drives the clip
 * playbacks along the timeline, spawns the cutscene's props, and streams editor and playback
 * state to the current viewers.
 */
public class CutsceneMakerEditorMaker implements EditorMaker {

    private final Cutscene cutscene;
    private final List<Playback> playbacks = new ArrayList<>();
    private final List<ClipInstance> clipInstances = new ArrayList<>();
    private final List<ICutsceneLayer> layersAdded = new ArrayList<>();
    // Keyed by CutsceneBlockDisplay id; spawned/despawned by timeline window.
    private final Map<UUID, Entity> blockDisplayEntities = new HashMap<>();
    // Keyed by CutsceneEntity id.
    private final Map<UUID, Entity> cutsceneEntityDisplays = new HashMap<>();
    // Keyed by CutsceneItemDisplay id; spawned into the server level.
    private final Map<UUID, Entity> itemDisplayEntities = new HashMap<>();
    private final PlayerSession playerSession;
    private int totalTick;
    private int currentTick;
    private int lastKeyframeTick;
    private boolean playing;
    // Set by a live eye edit (setEyes): the eye keyframe track is not sampled until the next
    // seek or play hands the eyes back to the timeline.
    private boolean previewLiveEyes;
    // Editor sandbox or production playback; PRODUCTION adds party awareness.
    private NarrativeEnvironment environment;
    // The viewers a broadcast reaches, decided by computeAudience().
    private final List<UUID> productionViewerIds = new ArrayList<>();
    private List<ServerPlayer> viewerCache;

    /**
     * Recomputes the cutscene audience. Outside PRODUCTION it is just the owner. In PRODUCTION
     * with a co-op party on the same story, it is the online party players (only those within
     * 48 blocks of the owner unless the cutscene is general), plus the owner.
     */
    public List<ServerPlayer> computeAudience() {
        productionViewerIds.clear();
        invalidateViewerCache();
        if (environment != NarrativeEnvironment.PRODUCTION) {
            // Outside PRODUCTION the id list stays empty, which makes viewers() resolve to the
            // owner alone.
            return viewers();
        }
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        // Non-general cutscenes only reach viewers within LOCAL_CUTSCENE_RADIUS of the owner
        if (party.getStoryHandler() == playerSession.getStoryHandler() && party.isCoop()) {
            Vec3 origin = playerSession.getPlayer() != null
                    ? playerSession.getPlayer().m_20182_()
                    : null;
            for (ServerPlayer p : party.getOnlinePlayers()) {
                // A general cutscene ignores distance, and a missing owner position admits every
                // online party player.
                if (cutscene.isGeneral()
                        || origin == null
                        || p.m_20182_().m_82554_(origin) <= LOCAL_CUTSCENE_RADIUS) {
                    productionViewerIds.add(p.m_20148_());
                }
            }
            // The owner is added even when not among the party's online players. The contains
            // check keeps the owner from appearing twice.
            if (playerSession.getPlayer() != null
                    && !productionViewerIds.contains(playerSession.getPlayer().m_20148_())) {
                productionViewerIds.add(playerSession.getPlayer().m_20148_());
            }
            return viewers();
        }
        return viewers();
    }

    // viewers() is memoized per game tick (captured via the owner's level time) and per audience
    // size; invalidateViewerCache() forces a re-resolve.
    private long viewerCacheStamp = Long.MIN_VALUE;
    private int viewerCacheSize = -1;

    private static final double LOCAL_CUTSCENE_RADIUS = 48.0;

    /** Force viewers() to re-resolve on its next read. */
    public void invalidateViewerCache() {
        viewerCache = null;
        viewerCacheStamp = Long.MIN_VALUE;
    }

    /** The sessions of the current viewers; falls back to the owner's session when none resolve. */
    private List<PlayerSession> viewerSessions() {
        List<PlayerSession> out = new ArrayList<>();
        for (ServerPlayer vp : viewers()) {
            PlayerSession s = NarrativeCraftMod.getInstance()
                    .getPlayerSessionManager().getByPlayer(vp);
            if (s != null) out.add(s);
        }
        // The owner's session is the fallback so that callers such as init still act on someone
        // when no viewer session resolves.
        if (out.isEmpty()) out.add(playerSession);
        return out;
    }

    /**
     * The players the running cutscene reaches. Without production viewers this is the owner
     * alone (or nobody when the owner is gone); otherwise the production viewers that are still
     * online. Memoized per game tick (see {@link #invalidateViewerCache()}).
     */
    public List<ServerPlayer> viewers() {
        ServerPlayer dim = playerSession.getPlayer();
        // The stamp is the owner's level game time, which makes a cached list last at most one
        // game tick.
        long stamp = dim == null ? Long.MIN_VALUE : dim.m_284548_().m_46467_();
        // The cache holds only while the owner's level time is unchanged and the audience size
        // matches. The size check catches computeAudience changing the ids within the same tick.
        if (viewerCache != null && viewerCacheStamp == stamp && viewerCacheSize == productionViewerIds.size()) {
            return viewerCache;
        }
        List<ServerPlayer> out = resolveViewers();
        // When the owner has no player, the stamp stays at the sentinel and nothing is cached, so
        // every call re-resolves.
        if (stamp != Long.MIN_VALUE) {
            viewerCache = out;
            viewerCacheStamp = stamp;
            viewerCacheSize = productionViewerIds.size();
        }
        return out;
    }

    private List<ServerPlayer> resolveViewers() {
        if (productionViewerIds.isEmpty()) {
            ServerPlayer pinned = playerSession.getPlayer();
            return pinned == null ? List.of() : List.of(pinned);
        }
        MinecraftServer server = NarrativeCraftMod.getInstance().getServer();
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null) return out;
        for (UUID id : productionViewerIds) {
            ServerPlayer sp = server.m_6846_().m_11259_(id);
            if (sp != null) out.add(sp);
        }
        return out;
    }

    /** Send a S2C payload to every current viewer. */
    private void broadcast(CustomPacketPayload payload) {
        for (ServerPlayer vp : viewers()) {
            Services.PACKET.sendToPlayer(vp, payload);
        }
    }

    // Viewers currently hidden from each other (see hideViewersFromEachOther). Tracked so the
    // remove packets are only sent when the set actually changes.
    private final Set<UUID> hiddenFromEachOther = new HashSet<>();

    /**
     * While a production cutscene has 2+ viewers, remove each viewer's player entity from the
     * others' clients so they don't appear on top of the cutscene.
     */
    private void hideViewersFromEachOther() {
        List<ServerPlayer> vs = viewers();
        // With fewer than two viewers nothing is hidden. Clearing the set means a later second
        // viewer counts as a change and triggers fresh remove packets.
        if (vs.size() < 2) { hiddenFromEachOther.clear(); return; }
        // A change is a different count or a viewer missing from the set. Each change sends n x (n
        // - 1) remove packets, for example 6 for three viewers.
        boolean changed = hiddenFromEachOther.size() != vs.size();
        if (!changed) {
            for (ServerPlayer v : vs) {
                if (!hiddenFromEachOther.contains(v.m_20148_())) { changed = true; break; }
            }
        }
        if (!changed) return;
        hiddenFromEachOther.clear();
        for (ServerPlayer v : vs) hiddenFromEachOther.add(v.m_20148_());
        for (ServerPlayer v : vs) {
            for (ServerPlayer other : vs) {
                if (other == v) continue;
                // Only the other clients drop the entity; the player stays in the server world.
                v.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(new int[]{other.m_19879_()}));
            }
        }
    }

    /** Undo hideViewersFromEachOther at cutscene end by re-adding each viewer's entity for the others. */
    private void showViewersToEachOther() {
        hiddenFromEachOther.clear();
        List<ServerPlayer> vs = viewers();
        if (vs.size() < 2) return;
        for (ServerPlayer v : vs) {
            for (ServerPlayer other : vs) {
                if (other == v) continue;
                v.f_8906_.m_9829_(new ClientboundAddEntityPacket(other));
                // The entity data is sent after the add packet so that re-added players come back
                // with their tracked metadata, not just a bare entity.
                v.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(other.m_19879_(),
                        other.m_20088_().m_252804_()));
            }
        }
    }

    @Override
    public void tick() {
        // These three steps run on every tick, even while paused for a dialog or a chunk wait.
        seedNpcRotation();
        refreshNpcEntityMapIfChanged();
        if (environment == NarrativeEnvironment.PRODUCTION) hideViewersFromEachOther();
        // A dialog pause takes precedence over a chunk wait. Neither advances currentTick.
        if (pausedForDialog) {
            tickFrozenPauseDialog();
            return;
        }
        if (pausedForChunkLoad) {
            tickChunkWait();
            return;
        }
        if (!playing) return;
        refreshActorChunkWindow();
        // One clock: the timeline. Each clip's animation tick = head - clipStart.
        updateClipsTo(currentTick);
        applyItemEventsForward(currentTick);
        reconcileBlockDisplays(currentTick);
        reconcileExtraDisplays(currentTick);
        emitParticles(currentTick);
        sendLimbPoses(currentTick);
        sendEyes();
        expireContinueDialogs(currentTick);
        fireDialogsAt(currentTick);
        fireCommandsAt(currentTick);
        // The playhead is broadcast before the increment, so the clients receive the tick that was
        // just processed.
        broadcast(new BiCutscenePlayHeadPacket(currentTick));
        currentTick++;
    }

    /** Shows the scheduled dialogs whose tick is the playhead. Called only from the live tick, so
     *  a manual seek never fires them. */
    private void fireDialogsAt(int tick) {
        for (CutsceneDialog d : cutscene.getDialogs()) {
            if (d.getTick() != tick || firedDialogIds.contains(d.getId())) continue;
            firedDialogIds.add(d.getId());
            showDialog(d);
            if (d.hasChoices()) {
                beginDecision(d);
                // Scanning stops at the first decision. The rest of tick() still runs for this
                // tick, including commands and the playhead increment.
                return;
            }
            if (d.isPauseUntilClick()) {
                // A pause-until-click dialog holds the timeline until a click or until the dialog
                // leaves the screen (see tickFrozenPauseDialog).
                pausedForDialog = true;
                pauseDialogId = d.getId();
                pauseFrozenTicks = 0;
                pause();
                broadcast(new S2CCutscenePlaybackState(false));
                return;
            }
        }
    }

    /** Freeze at a decision point: pause the timeline and push the choices to the viewers. With
     *  two or more eligible voters the decision goes through a {@link VoteSession}. */
    private void beginDecision(CutsceneDialog d) {
        pausedForDialog = true;
        pauseDialogId = d.getId();
        pauseFrozenTicks = 0;
        pauseChoices = new ArrayList<>(d.getChoices());
        pause();
        broadcast(new S2CCutscenePlaybackState(false));
        List<String> labels = new ArrayList<>();
        for (CutsceneChoice c : pauseChoices) labels.add(c.getText());
        JsonArray arr = new JsonArray();
        for (String l : labels) arr.add(l);
        broadcast(new S2CCutsceneChoices(arr.toString()));
        choiceVote = null;
        List<UUID> eligible = eligibleVoters();
        // A vote is only created for two or more eligible voters. Otherwise the first selection
        // applies directly.
        if (eligible.size() >= 2) {
            choiceVote = new VoteSession(labels, eligible, Integer.MAX_VALUE);
        }
    }

    /** Eligible voters = viewers that are online party members with a character. PRODUCTION only. */
    private List<UUID> eligibleVoters() {
        List<UUID> out = new ArrayList<>();
        if (environment != NarrativeEnvironment.PRODUCTION) return out;
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        // computeAudience recomputes the production audience and invalidates the viewer cache as a
        // side effect.
        for (ServerPlayer vp : computeAudience()) {
            PartyMember m = party.getMember(vp);
            if (m == null || !m.isOnline() || !m.hasCharacter()) continue;
            out.add(vp.m_20148_());
        }
        return out;
    }

    /** A viewer picked a choice. Records the vote when a vote is running (resolving once everyone
     *  voted), otherwise applies the choice directly. */
    public void onCutsceneChoiceSelected(ServerPlayer player, int index) {
        // Selections are ignored unless choices are open. An out-of-range index is dropped here,
        // whereas applyChoice clamps it to the first choice.
        if (pauseChoices == null || pauseChoices.isEmpty()) return;
        if (index < 0 || index >= pauseChoices.size()) return;
        if (choiceVote != null) {
            boolean resolved = choiceVote.vote(player.m_20148_(), index);
            if (resolved) applyChoice(choiceVote.resolve());
        } else {
            applyChoice(index);
        }
    }

    /** A voter left mid-decision. Drop them and re-check whether the remaining voters resolve the
     *  vote; with nobody left the first choice is taken. */
    public void onViewerLeft(UUID playerId) {
        if (choiceVote == null) return;
        choiceVote.removeVoter(playerId);
        List<UUID> stillEligible = choiceVote.getEligible();
        if (!stillEligible.isEmpty() && choiceVote.getVotes().keySet().containsAll(stillEligible)) {
            applyChoice(choiceVote.resolve());
        } else if (stillEligible.isEmpty()) {
            // With every voter gone, the first choice is taken.
            applyChoice(0);
        }
    }

    /** Apply the picked (or vote-resolved) choice: run its command, then either enter gameplay
     *  (PRODUCTION) / stop (editor), jump to the target clip, or resume playback. */
    private void applyChoice(int index) {
        if (pauseChoices == null) return;
        // An out-of-range index, including one resolved by a vote, falls back to the first choice.
        if (index < 0 || index >= pauseChoices.size()) index = 0;
        CutsceneChoice picked = pauseChoices.get(index).normalized();
        broadcast(new S2CCutsceneChoicesClose());
        // The dialog id is captured before the state is cleared, because hideDialog needs it
        // afterwards.
        UUID decisionDialogId = pauseDialogId;
        pauseChoices = null;
        choiceVote = null;
        pauseDialogId = null;
        pausedForDialog = false;
        pauseFrozenTicks = 0;
        if (decisionDialogId != null) hideDialog(decisionDialogId);
        // The choice's command runs before gameplay, jump or resume. Its effects therefore happen
        // even when the choice ends the cutscene.
        if (picked.hasCommand()) runCommand(picked.getCommand());
        if (picked.isGameplay()) {
            // forceFinished makes isFinished() true regardless of the playhead.
            forceFinished = true;
            if (environment == NarrativeEnvironment.PRODUCTION) {
                GameplayTransition.enterGameplay(playerSession);
            } else {
                stop();
            }
            return;
        }
        if (picked.hasJump()) {
            // Seek to the target clip's start and keep playing; an unknown target falls through.
            int t = cutscene.clipStartTickForRef(picked.getJumpTargetId());
            // A negative start means the jump target is unknown. The choice then falls through to
            // a plain resume.
            if (t >= 0) {
                // moveTo resets the fired dialog and command sets, so entries at or after the
                // target tick fire again.
                moveTo(t);
                broadcast(new S2CCutsceneSeek(t));
                // If the pre-roll chunk wait has not run yet, play() starts it instead of playing.
                play();
                broadcast(new S2CCutscenePlaybackState(true));
                return;
            }
        }
        play();
        broadcast(new S2CCutscenePlaybackState(true));
    }

    /** Run one authored command at permission level 4 as the cutscene owner, output suppressed.
     *  A leading '/' is stripped; a failure is logged and skipped. */
    private void runCommand(String command) {
        if (command == null || command.isBlank()) return;
        try {
            MinecraftServer server = playerSession.getPlayer().m_20194_();
            if (server == null) return;
            CommandSourceStack source = playerSession.getPlayer()
                    .m_20203_().m_81325_(4).m_81324_();
            server.m_129892_().m_230957_(source,
                    command.startsWith("/") ? command.substring(1) : command);
        } catch (Throwable t) {
            NarrativeCraftMod.LOGGER.warn(
                    "Cutscene decision command failed: {}", command, t);
        }
    }

    /** Runs the timeline-scheduled server commands whose tick is the playhead. Like
     *  {@link #fireDialogsAt}, only on the live tick. */
    private void fireCommandsAt(int tick) {
        for (CutsceneCommandAction a : cutscene.getCommandActions()) {
            // Each command fires once per pass. A seek marks the earlier ones as fired
            // (syncDialogsToTick).
            if (a.getTick() != tick || firedCommandIds.contains(a.getId())) continue;
            firedCommandIds.add(a.getId());
            String command = a.getCommand();
            // Blank commands are still recorded as fired, so they are not rechecked.
            if (command == null || command.isBlank()) continue;

            // A "waitload" command does not run; it holds the timeline until chunks are loaded.
            if (isWaitLoadCommand(command)) {
                // The wait command was recorded as fired above, so it does not trigger again once
                // playback resumes. The return skips any later commands at this tick.
                beginChunkWait(tick);
                return;
            }

            try {
                MinecraftServer server = playerSession.getPlayer().m_20194_();
                if (server == null) continue;
                CommandSourceStack source = playerSession.getPlayer()
                        .m_20203_().m_81325_(4).m_81324_();
                server.m_129892_().m_230957_(source,
                        command.startsWith("/") ? command.substring(1) : command);
            } catch (Throwable t) {
                NarrativeCraftMod.LOGGER.warn(
                        "Cutscene command failed: {}", command, t);
            }
        }
    }

    /** True when a timeline command marks the chunk-load wait point
     *  ({@code waitload}/{@code wait load}/{@code wait to load}/{@code waitforload}/{@code wait for load},
     *  case-insensitive, '_' read as space, leading '/' ignored). */
    private boolean isWaitLoadCommand(String command) {
        // Normalisation example: " /Wait_For_Load" becomes "wait for load", which matches.
        String key = command.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("/")) key = key.substring(1).trim();
        key = key.replace('_', ' ');
        return key.equals("waitload") || key.equals("wait load")
                || key.equals("wait to load")
                || key.equals("waitforload") || key.equals("wait for load");
    }

    // --- Chunk loading ---------------------------------------------------------------------------
    // The server keeps the cutscene's camera positions, props and the actors' recorded paths
    // force-loaded, so the cutscene plays correctly wherever the viewers stand. Actor chunks are
    // taken from the MovementAction positions of the recordings, within a window around the head.
    private static final TicketType<ChunkPos> CUTSCENE_CHUNK_TICKET = TicketType.m_9462_(
            "narrativecraft_cutscene_camera", Comparator.comparingLong(ChunkPos::m_45588_));
    private static final int CAMERA_LOAD_RADIUS = 4;
    private static final int CAMERA_WAIT_RADIUS = 4;
    private static final int PROP_LOAD_RADIUS = 2;
    private static final int ACTOR_TICKET_RADIUS = 2;
    private static final int CAMERA_TICKET_RADIUS = 2;
    private static final int ACTOR_LOAD_MARGIN = 1;
    private static final int MAX_FORCED_CHUNKS = 3000;
    private static final int ACTOR_WINDOW_AHEAD_TICKS = 300;
    private static final int ACTOR_WINDOW_BEHIND_TICKS = 60;
    private static final int ACTOR_WINDOW_REFRESH_TICKS = 20;
    private int actorWindowCooldown;
    private static final int CHUNK_WARMUP_PER_TICK = 32;
    private final Set<ChunkPos> forcedCameraChunks = new HashSet<>();
    // Chunks of the static props (item displays, block displays, cutscene entities).
    private final Set<ChunkPos> forcedPropChunks = new HashSet<>();
    // Actor window chunks, re-scanned periodically while playing.
    private final Set<ChunkPos> forcedActorChunks = new HashSet<>();
    private final ArrayDeque<ChunkPos> chunkWarmupQueue = new ArrayDeque<>();
    private boolean initialChunkWaitDone; // the one-time pre-roll wait already ran
    // Chunk-load wait: playback is frozen until every viewer acknowledged, the warmup queue is
    // drained, or the timeout elapses; then play resumes from the held tick.
    private boolean pausedForChunkLoad;
    private ChunkPos chunkWaitTarget;
    private int chunkWaitTimeoutTicks;
    private final Set<UUID> pendingChunkAcks = new HashSet<>();

    private Set<ChunkPos> collectActorChunks() {
        return collectActorChunks(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** Chunks (with a one-chunk ring) the actors' recorded movement passes through between the
     *  given timeline ticks. */
    private Set<ChunkPos> collectActorChunks(int fromTick, int toTick) {
        Set<ChunkPos> chunks = new HashSet<>();
        Set<Long> seen = new HashSet<>();
        for (ClipInstance ci : clipInstances) {
            // The unbounded sentinels are passed through unchanged rather than shifted by the clip
            // start, because Integer.MIN_VALUE minus a positive start would overflow and wrap to a
            // large positive tick.
            int localFrom = fromTick == Integer.MIN_VALUE ? Integer.MIN_VALUE : fromTick - ci.startTick;
            int localTo = toTick == Integer.MAX_VALUE ? Integer.MAX_VALUE : toTick - ci.startTick;
            // This clip starts after the window ends, so none of its ticks can fall inside.
            if (localTo < 0) continue;
            for (Playback p : ci.playbacks) {
                Animation animation = p.getAnimation();
                if (animation == null) continue;
                for (RecordingData rd : animation.getRecordingDataList()) {
                    int[] ticks = rd.getSortedActionTicks();
                    int start = 0;
                    if (localFrom != Integer.MIN_VALUE) {
                        // binarySearch returns the insertion point as -(point) - 1 when the tick
                        // is absent. For ticks {0, 5, 10} and localFrom 7 it returns -3, so
                        // scanning starts at index 2.
                        start = Arrays.binarySearch(ticks, localFrom);
                        if (start < 0) start = -start - 1;
                    }
                    for (int i = start; i < ticks.length; i++) {
                        int t = ticks[i];
                        // The action ticks are sorted, so the first tick past localTo ends the
                        // scan for this recording.
                        if (t > localTo) break;
                        List<AbstractAction> bucket = rd.getActions().get(t);
                        if (bucket == null) continue;
                        for (AbstractAction action : bucket) {
                            if (!(action instanceof MovementAction movement)) continue;
                            Vec3 pos = movement.getPosition();
                            if (pos == null) continue;
                            // The coordinate is floored before the int cast so that negative
                            // positions land in the correct chunk. For x = -0.5 the floor gives
                            // -1, while a plain cast would give 0.
                            int cx = SectionPos.m_123171_((int) Math.floor(pos.f_82479_));
                            int cz = SectionPos.m_123171_((int) Math.floor(pos.f_82481_));
                            // The packed key deduplicates centre chunks, so each distinct chunk
                            // adds its 3x3 ring only once, even when an actor stands in it for
                            // many ticks.
                            if (!seen.add(ChunkPos.m_45589_(cx, cz))) continue;
                            // Each distinct centre chunk adds up to 9 chunks: itself and its eight
                            // neighbours.
                            for (int dx = -1; dx <= 1; dx++) {
                                for (int dz = -1; dz <= 1; dz++) {
                                    chunks.add(new ChunkPos(cx + dx, cz + dz));
                                }
                            }
                        }
                    }
                }
            }
        }
        return chunks;
    }

    /** At most once per second: ticket the actor chunks 60 ticks behind to 300 ticks ahead of the
     *  head (capped at 3000) and release the ones that left the window. */
    private void refreshActorChunkWindow() {
        // The post-decrement runs the scan once every 21 calls. After the reset to 20, the checks
        // at 20 down to 1 return early and the check at 0 goes through.
        if (actorWindowCooldown-- > 0) return;
        actorWindowCooldown = 20;
        ServerLevel level = playerSession.getPlayer().m_284548_();
        // The window runs from 60 ticks behind to 300 ticks ahead of the head. With the head at
        // 100 it covers timeline ticks 40 to 400.
        Set<ChunkPos> wanted = collectActorChunks(currentTick - 60, currentTick + 300);
        for (ChunkPos cp : wanted) {
            // Once 3000 actor tickets are held, no new chunks are ticketed. The chunks already
            // ticketed stay, and wanted chunks that were skipped are not released because they
            // were never added.
            if (forcedActorChunks.size() >= 3000) break;
            if (forcedActorChunks.add(cp)) {
                // A ticket is matched on removal by type, position, level and value. Every add and
                // remove here therefore uses the same ticket type, level 2 and the position itself
                // as value.
                level.m_7726_().m_8387_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
            }
        }
        // This is the release pass: any ticketed chunk that left the window loses its ticket.
        // Removal goes through the iterator because the set is modified while it is walked.
        Iterator<ChunkPos> it = forcedActorChunks.iterator();
        while (it.hasNext()) {
            ChunkPos cp = it.next();
            if (wanted.contains(cp)) continue;
            // A chunk also held by a camera square or a prop shares the identical ticket, so it
            // keeps that ticket until the camera and prop chunks are released.
            if (!forcedCameraChunks.contains(cp) && !forcedPropChunks.contains(cp)) {
                level.m_7726_().m_8438_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
            }
            it.remove();
        }
    }

    private void forceLoadActorChunks() {
        // Zeroing the cooldown forces refreshActorChunkWindow to scan right away instead of
        // waiting out the current interval.
        actorWindowCooldown = 0;
        refreshActorChunkWindow();
        NarrativeCraftMod.LOGGER.info("[NC-CHUNKS] force loaded {} actor chunks around tick {}",
                forcedActorChunks.size(), currentTick);
    }

    private void releaseActorChunks() {
        ServerLevel level = playerSession.getPlayer().m_284548_();
        for (ChunkPos cp : forcedActorChunks) {
            level.m_7726_().m_8438_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
        }
        forcedActorChunks.clear();
        chunkWarmupQueue.clear();
        // Clearing this flag means the next play() after a release runs the one-time pre-roll
        // chunk wait again.
        initialChunkWaitDone = false;
    }

    /** Ticket a 4-chunk square around every camera keyframe, plus every prop's chunk. */
    private void forceLoadCameraChunks() {
        ServerLevel level = playerSession.getPlayer().m_284548_();
        for (ChunkPos camera : collectCameraChunks()) {
            // The offsets -4..4 give a 9 x 9 square, so each distinct camera keyframe chunk
            // tickets up to 81 chunks.
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    ChunkPos cp = new ChunkPos(camera.f_45578_ + dx, camera.f_45579_ + dz);
                    // Set membership ensures each chunk is ticketed only once even where the
                    // squares overlap. This keeps the single removal per entry in
                    // releaseCameraChunks balanced.
                    if (forcedCameraChunks.add(cp)) {
                        level.m_7726_().m_8387_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
                    }
                }
            }
        }
        for (ChunkPos cp : collectPropChunks()) {
            if (forcedPropChunks.add(cp)) {
                level.m_7726_().m_8387_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
            }
        }
    }

    private void releaseCameraChunks() {
        ServerLevel level = playerSession.getPlayer().m_284548_();
        for (ChunkPos cp : forcedCameraChunks) {
            level.m_7726_().m_8438_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
        }
        forcedCameraChunks.clear();
        for (ChunkPos cp : forcedPropChunks) {
            level.m_7726_().m_8438_(CUTSCENE_CHUNK_TICKET, cp, 2, cp);
        }
        forcedPropChunks.clear();
        // Releasing the camera chunks also releases the actor window and resets the pre-roll wait.
        releaseActorChunks();
    }

    private Set<ChunkPos> collectPropChunks() {
        Set<ChunkPos> chunks = new HashSet<>();
        for (CutsceneEntity ce : cutscene.getEntities()) {
            chunks.add(new ChunkPos(BlockPos.m_274561_(ce.getX(), ce.getY(), ce.getZ())));
        }
        for (CutsceneItemDisplay prop : cutscene.getItemDisplays()) {
            chunks.add(new ChunkPos(BlockPos.m_274561_(prop.getX(), prop.getY(), prop.getZ())));
        }
        for (CutsceneBlockDisplay prop : cutscene.getBlockDisplays()) {
            chunks.add(new ChunkPos(BlockPos.m_274561_(prop.getX(), prop.getY(), prop.getZ())));
        }
        return chunks;
    }

    private Set<ChunkPos> collectCameraChunks() {
        Set<ChunkPos> chunks = new HashSet<>();
        if (cutscene.getEditorLayers() == null) return chunks;
        for (CutsceneMakerEditorLayer editorLayer : cutscene.getEditorLayers()) {
            if (editorLayer.getLayer() instanceof CameraLayer cameraLayer) {
                for (CameraKeyframe kf : cameraLayer.getSortedCameraKeyframes()) {
                    chunks.add(cameraChunk(kf));
                }
            }
        }
        return chunks;
    }

    /** Chunk of the earliest camera keyframe at or after {@code afterTick}, or null. */
    private ChunkPos nextCameraChunk(int afterTick) {
        if (cutscene.getEditorLayers() == null) return null;
        CameraKeyframe best = null;
        for (CutsceneMakerEditorLayer editorLayer : cutscene.getEditorLayers()) {
            if (editorLayer.getLayer() instanceof CameraLayer cameraLayer) {
                for (CameraKeyframe kf : cameraLayer.getSortedCameraKeyframes()) {
                    if (kf.getTick() >= afterTick && (best == null || kf.getTick() < best.getTick())) {
                        best = kf;
                    }
                }
            }
        }
        if (best == null) return null;
        return cameraChunk(best);
    }

    private ChunkPos cameraChunk(CameraKeyframe kf) {
        Vec3 pos = kf.getPosition().getPosition();
        return new ChunkPos(BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_));
    }

    /** Freeze playback until every viewer acknowledged its chunks and the forced chunks are
     *  generated, or the configured timeout (at least one second) elapses. */
    private void beginChunkWait(int tick) {
        // The timeout is floored at 20 ticks. A setting of 0 seconds still waits 20 ticks, and 5
        // seconds waits 100.
        chunkWaitTimeoutTicks = Math.max(20, NarrativeServerSettings.chunkWaitTimeoutSeconds * 20);
        pausedForChunkLoad = true;
        pendingChunkAcks.clear();
        // Acknowledgements are expected from the viewers present when the wait begins. A viewer
        // that never acknowledges holds the wait until the timeout.
        for (ServerPlayer vp : viewers()) {
            pendingChunkAcks.add(vp.m_20148_());
        }
        chunkWarmupQueue.clear();
        // The warmup queue snapshots every ticketed chunk at this moment. Chunks ticketed later
        // are not warmed by this wait.
        chunkWarmupQueue.addAll(forcedActorChunks);
        chunkWarmupQueue.addAll(forcedCameraChunks);
        chunkWarmupQueue.addAll(forcedPropChunks);
        pause();
        broadcast(S2CCutsceneWaitChunks.INSTANCE);
    }

    private void tickChunkWait() {
        // The countdown is decremented before warming, so chunks are still loaded on the tick the
        // timeout expires.
        chunkWaitTimeoutTicks--;
        warmupChunks();
        if (chunkWaitTimeoutTicks <= 0) {
            resumeFromChunkWait();
            return;
        }
        // Resuming early needs both conditions: the warmup queue drained and every viewer
        // acknowledged.
        if (chunkWarmupQueue.isEmpty() && pendingChunkAcks.isEmpty()) {
            resumeFromChunkWait();
        }
    }

    /** Synchronously load up to 32 queued chunks per tick. */
    private void warmupChunks() {
        if (chunkWarmupQueue.isEmpty()) return;
        ServerLevel level = playerSession.getPlayer().m_284548_();
        // At 32 chunks per tick, one full 81-chunk camera square takes 3 ticks to warm.
        for (int i = 0; i < 32 && !chunkWarmupQueue.isEmpty(); i++) {
            ChunkPos cp = chunkWarmupQueue.poll();
            if (cp == null) break;
            level.m_7726_().m_7587_(cp.f_45578_, cp.f_45579_, ChunkStatus.f_62326_, true);
        }
    }

    public void onChunkReady(UUID playerId) {
        // Acknowledgements that arrive outside a chunk wait are ignored.
        if (!pausedForChunkLoad) return;
        pendingChunkAcks.remove(playerId);
        // An acknowledgement only resumes playback once the queue is drained too. Otherwise
        // tickChunkWait finishes the wait later.
        if (pendingChunkAcks.isEmpty() && chunkWarmupQueue.isEmpty()) {
            resumeFromChunkWait();
        }
    }

    public void resumeFromChunkWait() {
        // This guard keeps the wait from resuming twice when an acknowledgement and the tick check
        // both complete it.
        if (!pausedForChunkLoad) return;
        pausedForChunkLoad = false;
        chunkWaitTarget = null;
        pendingChunkAcks.clear();
        // play() sets initialChunkWaitDone before it starts the pre-roll wait, so this call plays
        // instead of starting another wait, unless the head is already at the end.
        play();
        broadcast(new S2CCutscenePlaybackState(true));
    }

    // --- Dialogs ---------------------------------------------------------------------------------

    /** Hide the non-pausing dialogs whose end tick was reached. */
    private void expireContinueDialogs(int tick) {
        Iterator<Map.Entry<UUID, CutsceneDialog>> it = activeDialogs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CutsceneDialog> entry = it.next();
            CutsceneDialog d = entry.getValue();
            // Pause-until-click dialogs never expire by tick; only a click or a seek removes them.
            if (!d.isPauseUntilClick() && tick >= d.getEndTick()) {
                broadcast(new S2CCutsceneDialogHide(entry.getKey()));
                it.remove();
            }
        }
    }

    private void tickFrozenPauseDialog() {
        // The pause holds while its dialog is still on screen and resumes as soon as it is gone.
        CutsceneDialog pauseDialog = pauseDialogId != null ? activeDialogs.get(pauseDialogId) : null;
        if (pauseDialog == null) {
            resumeFromPause();
        }
    }

    private void resumeFromPause() {
        if (pauseDialogId != null) hideDialog(pauseDialogId);
        pauseDialogId = null;
        pausedForDialog = false;
        pauseFrozenTicks = 0;
        play();
        broadcast(new S2CCutscenePlaybackState(true));
    }

    private void showDialog(CutsceneDialog d) {
        // -1 means the dialog has no anchor entity: either a 2D box or a target that did not
        // resolve.
        int entityId = -1;
        if (!d.isBox2d()) {
            Entity e = resolveDialogEntity(d);
            if (e != null) entityId = e.m_19879_();
        }
        String dialogDataJson = DialogDataIO.serialize(d.getDialogData(), DialogFieldSet.ALL).toString();
        String text = wrapLetterEffect(d.getText(), d.getLetterEffect());
        broadcast(new S2CCutsceneDialogShow(d.getId(), entityId, d.isBox2d(), text, dialogDataJson));
        // The dialog is registered after the broadcast. A dialog with the same id replaces the
        // older entry.
        activeDialogs.put(d.getId(), d);
    }

    /** Wraps the text in {@code [effect]...[/effect]} unless the effect is empty or "none". */
    private String wrapLetterEffect(String text, String effect) {
        if (effect != null && !effect.isBlank() && !effect.equalsIgnoreCase("none")) {
            // For example, text "Hi" with effect "wave" becomes "[wave]Hi[/wave]".
            return "[" + effect + "]" + text + "[/" + effect + "]";
        }
        return text;
    }

    private void hideDialog(UUID id) {
        // The hide packet is sent only for a dialog that was actually on screen.
        if (activeDialogs.remove(id) != null) {
            broadcast(new S2CCutsceneDialogHide(id));
        }
    }

    private void clearAllDialogs() {
        if (!activeDialogs.isEmpty()) {
            broadcast(new S2CCutsceneDialogClear());
            activeDialogs.clear();
        }
        // The close packet is sent only when choices were open.
        if (pauseChoices != null) {
            broadcast(new S2CCutsceneChoicesClose());
        }
        pauseChoices = null;
        choiceVote = null;
        pausedForDialog = false;
        pauseDialogId = null;
        pauseFrozenTicks = 0;
    }

    public boolean isDialogShowing() {
        return !activeDialogs.isEmpty();
    }

    /** The dialog's target cutscene entity if spawned, else its character's master entity. */
    private Entity resolveDialogEntity(CutsceneDialog d) {
        if (d.getEntityTargetId() != null) {
            Entity e = cutsceneEntityDisplays.get(d.getEntityTargetId());
            if (e != null) return e;
        }
        return resolveCharacterEntity(d.getCharacterId());
    }

    /** A viewer clicked through a dialog: resume a pause dialog, or hide the newest skippable one.
     *  Ignored while choices are open. */
    public void onDialogAck() {
        // Clicks are ignored while choices are open; a choice is made through
        // onCutsceneChoiceSelected.
        if (pauseChoices != null) return;
        if (pausedForDialog) {
            resumeFromPause();
            return;
        }
        // The keys are copied so the loop can walk them newest first. activeDialogs keeps show
        // order, so the last key is the newest dialog.
        List<UUID> ids = new ArrayList<>(activeDialogs.keySet());
        for (int i = ids.size() - 1; i >= 0; i--) {
            CutsceneDialog d = activeDialogs.get(ids.get(i));
            if (d != null && d.isSkippable()) {
                hideDialog(ids.get(i));
                return;
            }
        }
    }

    private ICharacterStory resolveCharacterStory(UUID characterId) {
        for (Playback p : playbacks) {
            ICharacterStory cs = p.getAnimation().getCharacterStory();
            if (cs != null && cs.getId().equals(characterId)) {
                return cs;
            }
        }
        return null;
    }

    // Characters last announced as in the world (reconcileCharactersInWorld).
    private final Set<UUID> assertedCharacters = new HashSet<>();

    // Per-animation-instance phase and smoothed movement speed.
    private static final class AnimState {
        float phase;
        float smoothedSpeed;
        Vec3 lastPos;
        /**
         * The sentinel ensures the first sample never counts as a consecutive tick, so no speed is
         * measured from a missing previous position.
         */
        int lastTick = Integer.MIN_VALUE;
    }
    private final Map<UUID, AnimState> animStates = new HashMap<>();
    private final Set<UUID> firedDialogIds = new HashSet<>();
    private final Set<UUID> firedCommandIds = new HashSet<>();
    // Dialogs currently on screen, in show order.
    private final Map<UUID, CutsceneDialog> activeDialogs = new LinkedHashMap<>();
    // Paused at a pause-until-click dialog or a decision.
    private boolean pausedForDialog;
    private UUID pauseDialogId;
    private int pauseFrozenTicks;
    private List<CutsceneChoice> pauseChoices; // null unless paused at a decision
    // Vote for party decisions (null for a single-viewer decision). Created in beginDecision().
    private VoteSession choiceVote;
    // Set when a gameplay choice ends the cutscene early.
    private boolean forceFinished;
    // Hash of the playback and prop entity ids last sent in the NPC entity map.
    private long npcEntityMapSignature = Long.MIN_VALUE;

    public CutsceneMakerEditorMaker(Cutscene cutscene, PlayerSession playerSession) {
        this.cutscene = cutscene;
        this.playerSession = playerSession;
        this.environment = NarrativeEnvironment.DEVELOPMENT;
    }

    public CutsceneMakerEditorMaker(Cutscene cutscene, PlayerSession playerSession, NarrativeEnvironment environment) {
        this(cutscene, playerSession);
        this.environment = environment;
    }

    @Override
    public void init() {
        // Orphans are discarded before any new playback entity spawns, so the fresh entities
        // carrying the same tag survive.
        removeOrphanPlaybackEntities();
        LimbAnimationStore.loadAll();
        cutscene.ensureClips();
        // Animations and subscenes assigned or removed since the clips were authored.
        cutscene.reconcileClips();
        buildClipInstances();
        // Viewer sessions reflect the last computed audience. With none, this is only the owner's
        // session.
        for (PlayerSession viewerSession : viewerSessions()) {
            viewerSession.changeGameMode(GameType.SPECTATOR);
        }
        totalTick = cutscene.getMaxTick();
        teleportToEditorOrigin();
        // "[]" is sent when there are no editor layers.
        String layersJson = cutscene.getEditorLayers() != null && !cutscene.getEditorLayers().isEmpty()
                ? CutsceneSerializer.serializeLayers(cutscene.getEditorLayers()) : "[]";
        broadcast(new S2CCutsceneEditorData(cutscene.getId(), layersJson, cutscene.getManualMaxTick(),
                cutscene.getItemEventsJson(), cutscene.getBlockDisplaysJson(), cutscene.getLimbTracksJson(),
                cutscene.getEyeConfigsJson(), cutscene.getDialogsJson(), cutscene.getAgesJson(),
                cutscene.getFreshAnimJson()));
        broadcast(new S2CCutsceneExtraTracks(cutscene.getId(), cutscene.getParticlesJson(),
                cutscene.getItemDisplaysJson(), cutscene.getEntitiesJson(), cutscene.getAnimationInstancesJson(),
                cutscene.isRestoreBrokenBlocks(), cutscene.isGeneral()));
        broadcast(new S2CCutsceneClips(cutscene.getId(), cutscene.getClipsJson()));
        broadcast(new S2CCutsceneMarkers(cutscene.getId(), cutscene.getTimelineMarkersJson()));
        broadcast(new S2CCutsceneAudioData(cutscene.getId(), cutscene.getAudioTracksJson(),
                cutscene.getCommandActionsJson()));
        reconcileExtraDisplays(currentTick);
        // The last keyframe tick is captured here and used by isFinished().
        lastKeyframeTick = getLastTick();
        forceLoadCameraChunks();
        forceLoadActorChunks();
    }

    @Override
    public void teleportToEditorOrigin() {
        Vec3 origin = resolveCutsceneOrigin();
        if (origin == null) return;
        for (ServerPlayer vp : viewers()) {
            vp.f_8906_.m_9774_(origin.f_82479_, origin.f_82480_, origin.f_82481_, vp.m_146908_(), vp.m_146909_());
        }
    }

    /** First playback's first position, else the first keyframe of the first non-empty camera layer. */
    @Nullable
    private Vec3 resolveCutsceneOrigin() {
        if (!playbacks.isEmpty()) {
            Playback firstPlayback = playbacks.get(0);
            Vec3 pos = firstPlayback.getFirstPosition();
            // If the first playback has no first position, the origin falls back to the camera
            // layers.
            if (pos != null) return pos;
        }
        // This reads the layers registered through addLayer, not the cutscene's editor layers.
        for (ICutsceneLayer layer : layersAdded) {
            if (layer instanceof CameraLayer cameraLayer) {
                List<CameraKeyframe> kfs = cameraLayer.getSortedCameraKeyframes();
                if (kfs.isEmpty()) continue;
                return kfs.get(0).getPosition().getPosition();
            }
        }
        return null;
    }

    @Override
    public NarrativeEnvironment getEnvironment() { return environment; }

    public void start() {
        // Decide the audience at engagement.
        computeAudience();
        // Clearing the set makes the next reconcile announce every present character as added.
        assertedCharacters.clear();
        updateClipsTo(currentTick);
        sendLimbPoses(currentTick);
        sendEyes();
        sendEyeKeyframeTicks();
        sendNpcEntityMap();
        // The head rotations are re-sent for the next 15 ticks.
        seedRotationTicks = SEED_ROTATION_TICKS;
    }

    /** Build one ClipInstance (+ its playbacks) per clip. */
    private void buildClipInstances() {
        clipInstances.clear();
        playbacks.clear();
        for (CutsceneClip clip : cutscene.getClips()) {
            ClipInstance instance = new ClipInstance(clip);
            for (Animation animation : cutscene.animationsOf(clip)) {
                animation.initialize();
                // Every playback is bound to the owner's player.
                Playback playback = new Playback(animation, playerSession.getPlayer());
                instance.playbacks.add(playback);
                playbacks.add(playback);
            }
            instance.recomputeWindow();
            clipInstances.add(instance);
        }
    }

    /** Rebuild the clip playbacks after a content edit, keeping the playhead: every active clip
     *  is stopped and killed, the instances are rebuilt and re-driven to the current tick. */
    public void reloadClips() {
        for (ClipInstance instance : clipInstances) {
            // Started clips are stopped with their entities killed and blocks restored, so the
            // rebuilt playbacks spawn fresh.
            if (instance.started) stopClip(instance, true);
        }
        buildClipInstances();
        totalTick = cutscene.getMaxTick();
        forceLoadActorChunks();
        updateClipsTo(currentTick);
        sendLimbPoses(currentTick);
        sendEyes();
        sendNpcEntityMap();
    }

    /**
     * Reconcile each clip instance against the absolute timeline tick: start clips the head is
     * inside, stop (and kill) the ones it left, and drive every started playback to its local tick.
     */
    private void updateClipsTo(int tick) {
        for (ClipInstance ci : clipInstances) {
            // The window is half-open. For a clip spanning 100..200, tick 199 is inside and tick
            // 200 stops it.
            boolean inside = tick >= ci.startTick && tick < ci.endTick;
            if (inside) {
                if (!ci.started) startClip(ci);
            } else if (ci.started) {
                // Leaving a clip kills its entities. Blocks are restored in the editor, and in
                // PRODUCTION only when the cutscene asks for it.
                stopClip(ci, true, shouldRestoreBlocks());
            }
            if (ci.started) {
                for (Playback p : ci.playbacks) {
                    // Clamp to the animation's natural end so a longer clip holds the last frame.
                    int naturalTotal = Math.max(1, p.getAnimation().getTotalTick());
                    int local = Mth.m_14045_(tick - ci.startTick, 0, naturalTotal);
                    driveTo(p, local);
                }
            }
        }
        reconcileCharactersInWorld();
    }

    /**
     * Tells the viewers which characters entered or left the world (a character is in the world
     * while a playback of it has a master entity) since the last call.
     */
    private void reconcileCharactersInWorld() {
        // With no viewers, nothing is announced and the asserted set stays as it was, so the
        // difference is sent once someone is watching.
        if (viewers().isEmpty()) return;
        Set<UUID> nowInWorld = new HashSet<>();
        for (Playback p : playbacks) {
            if (p.getMasterEntity() == null) continue;
            ICharacterStory cs = p.getAnimation().getCharacterStory();
            if (cs != null) nowInWorld.add(cs.getId());
        }
        if (nowInWorld.equals(assertedCharacters)) return;
        for (UUID newChar : nowInWorld) {
            if (!assertedCharacters.contains(newChar)) {
                broadcast(new S2CCharacterStoryAction(newChar, S2CCharacterStoryAction.Action.ADD));
            }
        }
        for (UUID leftChar : assertedCharacters) {
            if (!nowInWorld.contains(leftChar)) {
                broadcast(new S2CCharacterStoryAction(leftChar, S2CCharacterStoryAction.Action.REMOVE));
            }
        }
        assertedCharacters.clear();
        assertedCharacters.addAll(nowInWorld);
    }

    private void startClip(ClipInstance ci) {
        List<ServerPlayer> audience = viewers();
        for (Playback p : ci.playbacks) {
            // Re-entries restart without an audience. The first start uses the viewers, or the
            // owner alone when there are none.
            if (ci.everStarted) {
                p.start(); // re-entry: restart without a new audience
            } else if (audience.isEmpty()) {
                p.start(Collections.singletonList(playerSession.getPlayer()));
            } else {
                p.start(audience);
            }
        }
        ci.started = true;
        ci.everStarted = true;
        // The rotation seeding window restarts because this clip has just spawned new entities.
        seedRotationTicks = SEED_ROTATION_TICKS;
        // PRODUCTION: register each character's fresh master entity with the story handler,
        // retiring a different entity it still tracked for that character.
        StoryHandler sh = playerSession.getStoryHandler();
        if (environment == NarrativeEnvironment.PRODUCTION && sh != null) {
            for (Playback p : ci.playbacks) {
                ICharacterStory cs = p.getAnimation().getCharacterStory();
                Entity ent = p.getMasterEntity();
                if (cs == null || ent == null) continue;
                Entity tracked = sh.getEntityFromCharacter(cs);
                // A different entity still tracked for the character is unregistered and killed.
                // The same entity is only re-registered.
                if (tracked != null && tracked != ent) {
                    sh.unregisterEntity(cs, tracked);
                    tracked.m_142687_(Entity.RemovalReason.KILLED);
                }
                sh.registerEntity(cs, ent);
            }
        }
        sendNpcEntityMap();
    }

    private void stopClip(ClipInstance ci, boolean killEntity) {
        stopClip(ci, killEntity, true);
    }

    private void stopClip(ClipInstance ci, boolean killEntity, boolean restoreBlocks) {
        StoryHandler sh = playerSession.getStoryHandler();
        for (Playback p : ci.playbacks) {
            // PRODUCTION: unregister a master entity from the story handler before it is killed.
            if (environment == NarrativeEnvironment.PRODUCTION && sh != null) {
                ICharacterStory cs = p.getAnimation().getCharacterStory();
                Entity ent = p.getMasterEntity();
                // Registration is dropped only when the entity is killed. A plain stop keeps the
                // character registered.
                if (killEntity && cs != null && ent != null) {
                    sh.unregisterEntity(cs, ent);
                }
            }
            if (killEntity) p.stopAndKill(restoreBlocks);
            else p.stop();
        }
        ci.started = false;
        sendNpcEntityMap();
    }

    private boolean shouldRestoreBlocks() {
        // The editor always restores broken blocks. PRODUCTION restores them only when the
        // cutscene says so.
        return environment != NarrativeEnvironment.PRODUCTION || cutscene.isRestoreBrokenBlocks();
    }

    /** Drive a playback to an exact recording-relative tick (forward or rewind). */
    private void driveTo(Playback p, int target) {
        int cur = p.getTick();
        // Reaching the same tick does nothing. A lower target rewinds rather than moving forward.
        if (target == cur) return;
        if (target > cur) p.moveTo(target);
        else p.rewindTo(target);
    }

    /** [start,end) window of the started clip containing {@code characterId}'s animation, or null
     *  when no such clip is active. Used to scope per-character tracks to the character's own clip. */
    private int[] activeClipWindow(UUID characterId) {
        for (ClipInstance ci : clipInstances) {
            if (!ci.started) continue;
            for (Playback p : ci.playbacks) {
                ICharacterStory cs = p.getAnimation().getCharacterStory();
                // Only a playback with a master entity counts as active for its character.
                if (cs != null && cs.getId().equals(characterId) && p.getMasterEntity() != null) {
                    return new int[]{ci.startTick, ci.endTick};
                }
            }
        }
        return null;
    }

    // Ticks after a start during which master head rotations are re-sent to viewers.
    private static final int SEED_ROTATION_TICKS = 15;
    private int seedRotationTicks;

    /** For the first ticks after a start, re-send each living master entity's head rotation to the
     *  viewers. */
    private void seedNpcRotation() {
        if (seedRotationTicks <= 0) return;
        seedRotationTicks--;
        List<ServerPlayer> vs = viewers();
        if (vs.isEmpty()) return;
        for (Playback pb : playbacks) {
            Entity ent = pb.getMasterEntity();
            if (!(ent instanceof LivingEntity le)) continue;
            // Degrees are scaled by 256/360 into a byte angle. For example, 90 degrees becomes 64
            // and 270 becomes 192, which the byte cast wraps to -64.
            byte head = (byte) Mth.m_14143_(le.m_6080_() * 256.0f / 360.0f);
            for (ServerPlayer vp : vs) {
                vp.f_8906_.m_9829_(new ClientboundRotateHeadPacket(le, head));
            }
        }
    }

    @Override
    public void stop() {
        // The viewers are shown to each other first, while the audience still resolves as it did
        // during the cutscene.
        if (environment == NarrativeEnvironment.PRODUCTION) showViewersToEachOther();

        clearAllDialogs();
        removeBlockDisplays();
        removeExtraDisplays();
        broadcast(new S2CCutsceneEntityTransforms(""));
        releaseCameraChunks();
        if (environment == NarrativeEnvironment.PRODUCTION) {
            // PRODUCTION: characters stay in the world; keep-after eyes become persistent, and the
            // block changes are restored or committed per the cutscene's setting.
            sendPersistentEyes();
            // The characters keep the pose they end the cutscene in.
            broadcast(new S2CPersistentLimbPose(limbPoseSnapshot(currentTick).toJson()));
            boolean restoreBlocks = cutscene.isRestoreBrokenBlocks();
            for (ClipInstance ci : clipInstances) {
                if (!ci.started) continue;
                for (Playback p : ci.playbacks) {
                    // In PRODUCTION the block changes are restored or committed before the clip
                    // stops. The stop does not kill the entities, so the characters stay in the
                    // world.
                    if (restoreBlocks) p.restoreBlockChanges();
                    else p.commitBlockChanges();
                }
                stopClip(ci, false);
            }
        } else {
            broadcast(new S2CCutsceneLimbPose(""));
            broadcast(new S2CEyes(""));
            for (ClipInstance ci : clipInstances) {
                if (ci.started) stopClip(ci, true);
            }
            // Only the owner's game mode is restored here.
            playerSession.restoreGameMode();
        }
        // The stop packet goes last, after every clearing packet.
        broadcast(BiStopEditorMaker.INSTANCE);

    }


    public void moveTo(int tick) {
        currentTick = tick;
        // A seek cancels a chunk wait without resuming playback; the playing flag is left as it
        // was.
        pausedForChunkLoad = false;
        chunkWaitTarget = null;
        // Re-announce the characters present at the seek target.
        assertedCharacters.clear();
        updateClipsTo(tick);
        // This runs before sendEyes below, so the eyes are sampled from the track at the new tick.
        previewLiveEyes = false; // a seek hands the eyes back to the timeline track
        applyItemEventsSeek(tick);
        reconcileBlockDisplays(tick);
        reconcileExtraDisplays(tick);
        sendLimbPoses(tick);
        sendEyes();
        sendNpcEntityMap();
        // The dialogs are synced last, after the clips and entities reflect the new tick.
        syncDialogsToTick(tick);
    }

    // A seek clears the dialogs on screen and marks the dialogs and commands before the new
    // position as already fired, so they don't replay.
    private void syncDialogsToTick(int tick) {
        clearAllDialogs();
        pausedForDialog = false;
        firedDialogIds.clear();
        for (CutsceneDialog d : cutscene.getDialogs()) {
            // The comparison is strict, so dialogs exactly at the seek tick stay unfired and show
            // on the next live tick.
            if (d.getTick() < tick) firedDialogIds.add(d.getId());
        }
        firedCommandIds.clear();
        for (CutsceneCommandAction a : cutscene.getCommandActions()) {
            if (a.getTick() < tick) firedCommandIds.add(a.getId());
        }
    }

    public void sendLimbPoses(int tick) {
        broadcast(new S2CCutsceneLimbPose(limbPoseSnapshot(tick).toJson()));
    }

    /** The poses of the started clips' actors and of the cutscene entities at this tick. */
    private LimbPoseSnapshot limbPoseSnapshot(int tick) {
        LimbPoseSnapshot snapshot = new LimbPoseSnapshot();
        Set<UUID> seen = new HashSet<>();
        for (ClipInstance ci : clipInstances) {
            if (!ci.started) continue;
            int lo = ci.startTick, hi = ci.endTick;
            for (Playback p : ci.playbacks) {
                ICharacterStory cs = p.getAnimation().getCharacterStory();
                if (cs == null) continue;
                Entity e = p.getMasterEntity();
                if (e == null) continue;
                UUID cid = cs.getId();
                if (!seen.add(cid)) continue; // first started clip's actor only
                // Only villagers use the cutscene's age; everything else gets age 50.
                int age = cs.getEntityType() == EntityType.f_20532_
                        ? cutscene.getAge(cid) : 50;
                Map<BoneType, BoneTransform> pose = new LinkedHashMap<>(AgePose.postureFor(age));
                Set<BoneType> gesture = new HashSet<>(); // bones posed by limb tracks
                for (CutsceneLimbTrack track : cutscene.getLimbTracks()) {
                    if (!track.getCharacterId().equals(cid)) continue;
                    // Character limb tracks are sampled within the clip's window, while cutscene
                    // entities below sample the whole track.
                    BoneTransform bt = track.sampleAtInWindow(tick, lo, hi);
                    if (bt == null) continue;
                    pose.put(track.getBone(), bt);
                    gesture.add(track.getBone());
                }
                // Animation instances overlay the bones the limb tracks don't pose.
                overlayAnimations(pose, cid, e, tick, gesture);
                for (Map.Entry<BoneType, BoneTransform> me : pose.entrySet()) {
                    snapshot.add(e.m_19879_(), me.getKey(), me.getValue());
                }
                // The scale is sent only for a non-neutral age.
                if (!AgePose.isNeutral(age)) snapshot.putScale(e.m_19879_(), AgePose.scaleFor(age));
            }
        }
        // Cutscene entities pose by their own id.
        for (CutsceneEntity ce : cutscene.getEntities()) {
            Entity e = cutsceneEntityDisplays.get(ce.getId());
            if (e == null) continue;
            UUID cid = ce.getId();
            for (CutsceneLimbTrack track : cutscene.getLimbTracks()) {
                if (!track.getCharacterId().equals(cid)) continue;
                BoneTransform bt = track.sampleAt(tick);
                if (bt != null) snapshot.add(e.m_19879_(), track.getBone(), bt);
            }
        }
        return snapshot;
    }

    /** Evaluate the character's active animation instances and blend them onto {@code pose}.
     *  Movement-synced instances advance with the character's movement speed and fade out when
     *  it stands still. */
    private void overlayAnimations(Map<BoneType, BoneTransform> pose,
                                   UUID characterId,
                                   Entity entity,
                                   int tick,
                                   Set<BoneType> gestureBones) {
        for (LimbAnimationInstance inst : cutscene.getAnimationInstances()) {
            if (!inst.getCharacterId().equals(characterId)) continue;
            if (!inst.isActiveAt(tick)) continue;
            LimbAnimation anim = LimbAnimations.get(inst.getAnimationId());
            if (anim == null) continue;
            // Instance state survives across ticks and seeks, so the phase keeps accumulating.
            AnimState st = animStates.computeIfAbsent(inst.getId(), k -> new AnimState());
            Vec3 eff = effectiveCharacterPos(entity, pose);
            boolean movementSync = inst.isMovementSync();
            // State advances at most once per tick per instance. A second call at the same tick,
            // such as a seek followed by a live tick, does not advance the phase twice.
            if (st.lastTick != tick) {
                // Only consecutive ticks measure a speed; otherwise the smoothed speed is kept.
                float rawSpeed = (st.lastTick == tick - 1 && st.lastPos != null)
                        ? (float) eff.m_82554_(st.lastPos) : st.smoothedSpeed;
                // The speed is smoothed with a factor of 0.35. From 0 with a raw speed of 0.2 it
                // becomes 0.07, then 0.1155 on the next tick.
                st.smoothedSpeed += (rawSpeed - st.smoothedSpeed) * 0.35f;
                if (movementSync) {
                    // locomotion phase advances with distance travelled
                    float stride = Math.max(0.3f, anim.getCycleTicks());
                    // Example: a smoothed speed of 0.1, a cycle of 20 and an instance speed of 1
                    // advance the phase by 0.005 per tick.
                    st.phase += (st.smoothedSpeed / stride) * inst.getSpeed();
                } else {
                    st.phase += inst.getSpeed() / anim.getCycleTicks();
                }
                st.lastPos = eff;
                st.lastTick = tick;
            }
            // A non-looping animation stops at phase 1 and holds its final pose.
            if (!anim.isLoop() && st.phase > 1.0f) st.phase = 1.0f; // hold the end pose
            float weight;
            if (movementSync) {
                // The weight is 0 at a speed of 0.005 or less and 1 at 0.055 or more, eased by
                // smoothstep. A speed of 0.0175 gives 0.25, eased to about 0.156.
                weight = Mth.m_14036_((st.smoothedSpeed - 0.005f) / 0.05f, 0.0f, 1.0f);
                weight = weight * weight * (3.0f - 2.0f * weight);
            } else {
                weight = 1.0f;
            }
            // Overlays with a negligible weight are skipped entirely.
            if (weight <= 0.001f) continue;
            Map<BoneType, BoneTransform> overlay = anim.sample(st.phase, inst.getAmplitude());
            if (overlay == null) continue;
            for (Map.Entry<BoneType, BoneTransform> e : overlay.entrySet()) {
                // Bones posed by limb tracks are left as the tracks set them.
                if (gestureBones.contains(e.getKey())) continue;
                BoneTransform a = e.getValue();
                BoneTransform base = pose.getOrDefault(e.getKey(), BoneTransform.IDENTITY);
                // Only rotation and position are blended. Scale, pivot and socket keep the base
                // pose's values.
                pose.put(e.getKey(), new BoneTransform(
                        lerpAnim(base.getRotX(), a.getRotX(), weight),
                        lerpAnim(base.getRotY(), a.getRotY(), weight),
                        lerpAnim(base.getRotZ(), a.getRotZ(), weight),
                        lerpAnim(base.getPosX(), a.getPosX(), weight),
                        lerpAnim(base.getPosY(), a.getPosY(), weight),
                        lerpAnim(base.getPosZ(), a.getPosZ(), weight),
                        base.getScaleX(), base.getScaleY(), base.getScaleZ(),
                        base.getPivX(), base.getPivY(), base.getPivZ(), base.getSocket()));
            }
        }
    }

    private static float lerpAnim(float base, float anim, float weight) {
        return base + (anim - base) * weight;
    }

    /** World position of the character's body: entity position shifted by the BODY bone's
     *  position offset (1/16 block units), rotated by the body yaw. */
    private Vec3 effectiveCharacterPos(Entity entity, Map<BoneType, BoneTransform> pose) {
        Vec3 pos = entity.m_20182_();
        BoneTransform body = pose.get(BoneType.BODY);
        if (body == null) return pos;
        double yaw = Math.toRadians(entity instanceof LivingEntity le
                ? le.f_20883_ : entity.m_146908_());
        // Offsets are in 1/16 of a block, so a posX of 8 is half a block. The Y offset is negated.
        double ox = body.getPosX() / 16.0;
        double oy = -body.getPosY() / 16.0;
        double oz = body.getPosZ() / 16.0;
        // This is a rotation about Y by the body yaw. At 90 degrees, an offset of (0.5, 0) becomes
        // (0, 0.5).
        double wx = ox * Math.cos(yaw) - oz * Math.sin(yaw);
        double wz = ox * Math.sin(yaw) + oz * Math.cos(yaw);
        return pos.m_82520_(wx, oy, wz);
    }

    public void setEyes(UUID characterId, String eyesJson) {
        // Blank or unparseable JSON disables the character's cutscene eyes. That result is still
        // saved.
        EyesConfig cfg = EyesConfig.DISABLED;
        if (eyesJson != null && !eyesJson.isBlank()) {
            try {
                cfg = EyesConfig.fromJson(JsonParser.parseString(eyesJson).getAsJsonObject());
            } catch (Exception ignored) {
                cfg = EyesConfig.DISABLED;
            }
        }
        cutscene.setEyes(characterId, cfg);
        NarrativeCraftFileRegistry.getInstance().edit(cutscene);

        previewLiveEyes = true; // a deliberate edit supersedes the timeline track
        sendEyes();
    }

    public void sendEyes() {
        broadcast(new S2CEyes(buildEyesSnapshot(false).toJson()));
    }

    /** Eyes of every character with a master entity (cutscene eyes, else its global eyes);
     *  with {@code persistent}, only the configs marked keep-after. */
    private EyesSnapshot buildEyesSnapshot(boolean persistent) {
        EyesSnapshot snapshot = new EyesSnapshot();
        Set<UUID> handled = new HashSet<>();
        for (Playback p : playbacks) {
            ICharacterStory cs = p.getAnimation().getCharacterStory();
            if (cs == null) continue;
            Entity ent = p.getMasterEntity();
            if (ent == null) continue;
            UUID charId = cs.getId();
            if (!handled.add(charId)) continue;
            EyesConfig cfg = cutscene.getEyes(charId);
            // When the cutscene eyes are off, the character's global eyes are used.
            if (!cfg.isEnabled()) cfg = cs.getGlobalEyes();
            if (!cfg.isEnabled() || (persistent && !cfg.isKeepAfter())) continue;
            cfg = applyEyeKeyframes(charId, cfg);
            snapshot.add(ent.m_19879_(), cfg);
        }
        return snapshot;
    }

    private void sendPersistentEyes() {
        EyesSnapshot persistent = buildEyesSnapshot(true);
        if (persistent.getEntries().isEmpty()) return;
        broadcast(new S2CPersistentEyes(persistent.toJson()));
    }

    /** Apply the eye keyframe track at the current tick over {@code cfg}; identity when there is no
     *  track, no sample, or a live edit is being previewed. */
    private EyesConfig applyEyeKeyframes(UUID charId, EyesConfig cfg) {
        if (previewLiveEyes) return cfg;
        CutsceneEyeTrack track = cutscene.getEyeTrack(charId, false);
        if (track == null || track.isEmpty()) return cfg;
        int[] win = activeClipWindow(charId);
        // Without an active clip the whole track is sampled at the current tick.
        CutsceneEyeTrack.Sample sample = win != null ? track.sampleAtInWindow(currentTick, win[0], win[1])
                                        : track.sampleAt(currentTick);
        if (sample == null) return cfg;
        // Keyframed eyes disable follow and set pupils, pose blend, brows and lids.
        return cfg.toBuilder().follow(EyesFollowMode.NONE)
                .pupilOffset(sample.pupilX(), sample.pupilY())
                .pupil(sample.pupilW(), sample.pupilH())
                .pose(sample.poseA())
                .poseBlend(sample.poseB(), sample.blend())
                .parts(sample.browY(), sample.lidUpper(), sample.lidLower())
                .browRotation(sample.browRot())
                .build();
    }

    /** Broadcast the sorted, deduplicated keyframe ticks across all eye tracks as CSV. */
    public void sendEyeKeyframeTicks() {
        TreeSet<Integer> ticks = new TreeSet<>();
        for (CutsceneEyeTrack t : cutscene.getEyeTracks()) {
            for (EyeKeyframe k : t.getKeyframes()) {
                ticks.add(k.tick());
            }
        }
        StringBuilder csv = new StringBuilder();
        for (int tk : ticks) {
            // For example, keyframe ticks 40, 10 and 10 are sent as "10,40".
            if (csv.length() > 0) csv.append(',');
            csv.append(tk);
        }
        broadcast(new S2CCutsceneEyeKeyframes(csv.toString()));
    }

    /** Set (overwrite) one eye keyframe capturing the character's current cutscene eyes at the
     *  current timeline tick. */
    public void recordEyeKeyframe(UUID charId, String easing) {
        EyesConfig cfg = cutscene.getEyes(charId);
        CutsceneEyeTrack track = cutscene.getEyeTrack(charId, true);
        // Any keyframe already at this tick is replaced. The easing is stored with the new
        // keyframe.
        track.put(new EyeKeyframe(
                currentTick, cfg.getPupilX(), cfg.getPupilY(), cfg.getPose(), easing,
                cfg.getBrowY(), cfg.getLidUpper(), cfg.getLidLower(), cfg.getBrowRot(),
                cfg.getPupilW(), cfg.getPupilH()));
        NarrativeCraftFileRegistry.getInstance().edit(cutscene);
        sendEyes();
        sendEyeKeyframeTicks();
    }

    /** Remove the eye keyframe at the current timeline tick. */
    public void removeEyeKeyframe(UUID charId) {
        CutsceneEyeTrack track = cutscene.getEyeTrack(charId, false);
        if (track != null) track.removeAt(currentTick);
        NarrativeCraftFileRegistry.getInstance().edit(cutscene);
        // Hand the eyes back to the timeline track.
        previewLiveEyes = false;
        sendEyes();
        sendEyeKeyframeTicks();
    }

    /** Clear every eye keyframe of the character. */
    public void clearEyeKeyframes(UUID charId) {
        CutsceneEyeTrack track = cutscene.getEyeTrack(charId, false);
        if (track != null) track.clear();
        NarrativeCraftFileRegistry.getInstance().edit(cutscene);
        sendEyes();
        sendEyeKeyframeTicks();
    }

    /**
     * With {@code paste}, copy the eye keyframes at {@code sourceTicks} to the ticks offset by
     * {@code delta}; otherwise remove the keyframes at {@code sourceTicks + delta}. Applies to
     * every eye track.
     */
    public void copyEyeKeyframes(int[] sourceTicks, int delta, boolean paste) {
        // An empty selection neither saves nor broadcasts anything.
        if (sourceTicks.length == 0) return;
        Set<Integer> sources = new HashSet<>();
        for (int s : sourceTicks) sources.add(s);
        for (CutsceneEyeTrack track : cutscene.getEyeTracks()) {
            if (paste) {
                List<EyeKeyframe> found = new ArrayList<>();
                for (EyeKeyframe k : track.getKeyframes()) {
                    if (sources.contains(k.tick())) found.add(k);
                }
                // The matches are collected before writing, so each paste copies the original
                // keyframes. With sources {10, 20} and delta 10, the copy to 30 uses the old
                // tick-20 keyframe, not the one just pasted there.
                for (EyeKeyframe k : found) {
                    track.put(new EyeKeyframe(
                            k.tick() + delta, k.pupilX(), k.pupilY(), k.pose(), k.easing(),
                            k.browY(), k.lidUpper(), k.lidLower(), k.browRot(), k.pupilW(), k.pupilH())); // overwrite
                }
            } else {
                // In removal mode the keyframes at source + delta are deleted, not the sources
                // themselves.
                for (int s : sourceTicks) track.removeAt(s + delta);
            }
        }
        NarrativeCraftFileRegistry.getInstance().edit(cutscene);
        sendEyes();
        sendEyeKeyframeTicks();
    }

    /** Re-send the NPC entity map when the set of playback or prop entity ids changed. */
    private void refreshNpcEntityMapIfChanged() {
        // This is a 31-multiplier hash over the entity ids, with a null entity counting as 0.
        // Because the stored signature starts at Long.MIN_VALUE, the first call sends the map.
        long signature = 1L;
        for (Playback p : playbacks) {
            for (PlaybackContext ctx : p.getContexts()) {
                Entity e = ctx.getEntity();
                signature = signature * 31 + (e == null ? 0 : e.m_19879_());
            }
        }
        for (Entity e : cutsceneEntityDisplays.values()) {
            signature = signature * 31 + (e == null ? 0 : e.m_19879_());
        }
        if (signature == npcEntityMapSignature) return;
        npcEntityMapSignature = signature;
        sendNpcEntityMap();
    }

    /**
     * Broadcast the table of cutscene targets: one row per playback context entity (the main
     * recording of a character is keyed by the character, others by animation and recording id)
     * and one per spawned cutscene entity.
     */
    public void sendNpcEntityMap() {
        JsonArray arr = new JsonArray();
        for (Playback p : playbacks) {
            ICharacterStory cs = p.getAnimation().getCharacterStory();
            UUID charUuid = cs == null ? null : cs.getId();
            FreshAnimMode mode = charUuid == null ? FreshAnimMode.AUTO : cutscene.getFreshAnimMode(charUuid);
            boolean epicCombat = recordingHasEpicFightAction(p.getAnimation());
            String animName = p.getAnimation() == null ? "?" : p.getAnimation().getName();
            for (PlaybackContext ctx : p.getContexts()) {
                Entity e = ctx.getEntity();
                if (e == null) continue;
                // Recording 0 of a playback with a character is keyed by the character. Every
                // other context is keyed by its own entity.
                boolean seated = ctx.getRecordingId() == 0 && charUuid != null;
                JsonObject o = new JsonObject();
                o.addProperty("c", (seated ? charUuid : e.m_20148_()).toString());
                o.addProperty("e", e.m_19879_());
                o.addProperty("f", (seated ? mode : FreshAnimMode.AUTO).id());
                o.addProperty("efr", seated && epicCombat);
                if (seated) {
                    o.addProperty("k", "c:" + charUuid);
                    o.addProperty("n", cs.getName());
                    o.addProperty("t", 0);
                } else {
                    o.addProperty("k", "a:" + animName + "#" + ctx.getRecordingId());
                    o.addProperty("n", targetDisplayName(e, ctx.getRecordingId()));
                    o.addProperty("t", targetCategory(e));
                }
                arr.add(o);
            }
        }
        for (CutsceneEntity ce : cutscene.getEntities()) {
            Entity e = cutsceneEntityDisplays.get(ce.getId());
            if (e == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("c", ce.getId().toString());
            o.addProperty("e", e.m_19879_());
            o.addProperty("f", cutscene.getFreshAnimMode(ce.getId()).id());
            o.addProperty("efr", false);
            o.addProperty("k", "p:" + ce.getId());
            // Cutscene entities pass -1 so that their names get no recording suffix.
            o.addProperty("n", targetDisplayName(e, -1));
            o.addProperty("t", targetCategory(e));
            arr.add(o);
        }
        broadcast(new S2CNpcEntityMap(new Gson().toJson(arr)));
    }

    /** 1 = vehicle, 0 = player, 2 = anything else. */
    private static int targetCategory(Entity entity) {
        if (VehicleBridge.isVehicle(entity)) return 1;
        if (entity instanceof Player) return 0;
        return 2;
    }

    /** Vehicle name, custom name or entity type path, with " #recordingId" when the id is not negative. */
    private static String targetDisplayName(Entity entity, int recordingId) {
        // For example, recording id 2 appends " #2".
        String suffix = recordingId >= 0 ? " #" + recordingId : "";
        String vehicleName = VehicleBridge.getVehicleName(entity);
        if (vehicleName != null && !vehicleName.isBlank()) return vehicleName + suffix;
        if (entity.m_8077_()) return entity.m_7770_().getString() + suffix;
        String type = EntityType.m_20613_(entity.m_6095_()).m_135815_();
        return type + suffix;
    }

    /** Does this recording contain an active Epic Fight animation action? */
    private static boolean recordingHasEpicFightAction(Animation animation) {
        if (animation == null) return false;
        for (RecordingData rd : animation.getRecordingDataList()) {
            for (List<AbstractAction> bucket : rd.getActions().values()) {
                for (AbstractAction action : bucket) {
                    if (action instanceof EpicFightAnimAction ef && ef.isActive()) return true;
                }
            }
        }
        return false;
    }

    /** Resolve a character id to the master entity of any of its playbacks, or null. */
    private Entity resolveCharacterEntity(UUID characterId) {
        for (Playback p : playbacks) {
            ICharacterStory cs = p.getAnimation().getCharacterStory();
            if (cs != null && cs.getId().equals(characterId) && p.getMasterEntity() != null) {
                return p.getMasterEntity();
            }
        }
        return null;
    }

    /** Spawn/despawn block-display entities so a prop exists only inside its own active window. */
    public void reconcileBlockDisplays(int tick) {
        // Discard entities of props that were deleted.
        blockDisplayEntities.entrySet().removeIf(e -> {
            // Entities whose prop was deleted are discarded and dropped from the map.
            boolean stillExists = cutscene.getBlockDisplays().stream()
                    .anyMatch(p -> p.getId().equals(e.getKey()));
            if (!stillExists) { e.getValue().m_142687_(Entity.RemovalReason.DISCARDED); return true; }
            return false;
        });
        for (CutsceneBlockDisplay prop : cutscene.getBlockDisplays()) {
            boolean live = prop.isActiveAt(tick);
            Entity current = blockDisplayEntities.get(prop.getId());
            // An entity removed elsewhere is forgotten here so that it respawns while its prop is
            // live.
            if (current != null && current.m_213877_()) {
                blockDisplayEntities.remove(prop.getId());
                current = null;
            }
            if (live && current == null) {
                Entity e = spawnBlockDisplay(prop);
                if (e != null) blockDisplayEntities.put(prop.getId(), e);
            } else if (!live && current != null) {
                current.m_142687_(Entity.RemovalReason.DISCARDED);
                blockDisplayEntities.remove(prop.getId());
            }
        }
        applyBlockTransforms(tick);
    }

    /** Apply each animated block display's transform track at the given tick. */
    private void applyBlockTransforms(int tick) {
        for (CutsceneBlockDisplay prop : cutscene.getBlockDisplays()) {
            if (!prop.hasTransformAnimation()) continue;
            Entity e = blockDisplayEntities.get(prop.getId());
            if (!(e instanceof Display)) continue;
            BoneTransform bt = prop.sampleTransformAt(tick);
            if (bt == null) continue;
            // Rotations are given in degrees, converted to radians and applied in XYZ order. The
            // second rotation is identity.
            Transformation tx = new Transformation(
                    new Vector3f(bt.getPosX(), bt.getPosY(), bt.getPosZ()),
                    new Quaternionf().rotationXYZ(
                            (float) Math.toRadians(bt.getRotX()),
                            (float) Math.toRadians(bt.getRotY()),
                            (float) Math.toRadians(bt.getRotZ())),
                    new Vector3f(bt.getScaleX(), bt.getScaleY(), bt.getScaleZ()),
                    new Quaternionf());
            ((DisplayAccessor) e).narrativecraft$setTransformation(tx);
        }
    }

    private Entity spawnBlockDisplay(CutsceneBlockDisplay prop) {
        ResourceLocation id = ResourceLocation.m_135820_(prop.getBlockId());
        // An unknown id or block spawns nothing. The next reconcile tries again.
        if (id == null) return null;
        Block block = BuiltInRegistries.f_256975_.m_6612_(id).orElse(null);
        if (block == null) return null;
        ServerLevel level = playerSession.getPlayer().m_284548_();
        Entity e = EntityType.f_268573_.m_20615_(level);
        if (e == null) return null;
        e.m_6034_(prop.getX(), prop.getY(), prop.getZ());
        CompoundTag tag = new CompoundTag();
        // The entity is saved to NBT, its block_state is replaced, and it is loaded back.
        e.m_20240_(tag);
        tag.m_128365_("block_state", NbtUtils.m_129202_(block.m_49966_()));
        e.m_20258_(tag);
        // The nc_playback tag lets removeOrphanPlaybackEntities find the entity, and
        // nc_cutscene_prop lets removeExtraDisplays find it.
        e.m_19880_().add("nc_playback");
        e.m_19880_().add("nc_cutscene_prop");
        level.m_7967_(e);
        return e;
    }

    private void removeBlockDisplays() {
        for (Entity e : blockDisplayEntities.values()) {
            e.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        blockDisplayEntities.clear();
    }

    /** Spawn/despawn item displays and cutscene entities by their timeline windows, apply their
     *  transforms at the given tick, and re-send the NPC entity map. */
    public void reconcileExtraDisplays(int tick) {
        // Item displays.
        itemDisplayEntities.entrySet().removeIf(e -> {
            boolean stillExists = cutscene.getItemDisplays().stream()
                    .anyMatch(p -> p.getId().equals(e.getKey()));
            if (!stillExists) { e.getValue().m_142687_(Entity.RemovalReason.DISCARDED); return true; }
            return false;
        });
        for (CutsceneItemDisplay prop : cutscene.getItemDisplays()) {
            boolean live = prop.isActiveAt(tick);
            Entity current = itemDisplayEntities.get(prop.getId());
            if (current != null && current.m_213877_()) {
                itemDisplayEntities.remove(prop.getId());
                current = null;
            }
            if (live && current == null) {
                Entity e = spawnItemDisplay(prop);
                if (e != null) itemDisplayEntities.put(prop.getId(), e);
            } else if (!live && current != null) {
                current.m_142687_(Entity.RemovalReason.DISCARDED);
                itemDisplayEntities.remove(prop.getId());
            }
        }
        applyItemDisplayTransforms(tick);

        // Cutscene entities.
        cutsceneEntityDisplays.entrySet().removeIf(e -> {
            boolean stillExists = cutscene.getEntities().stream()
                    .anyMatch(p -> p.getId().equals(e.getKey()));
            if (!stillExists) { e.getValue().m_142687_(Entity.RemovalReason.DISCARDED); return true; }
            return false;
        });
        for (CutsceneEntity prop : cutscene.getEntities()) {
            boolean live = prop.isActiveAt(tick);
            Entity current = cutsceneEntityDisplays.get(prop.getId());
            if (current != null && current.m_213877_()) {
                cutsceneEntityDisplays.remove(prop.getId());
                current = null;
            }
            if (live && current == null) {
                Entity e = spawnCutsceneEntity(prop);
                if (e != null) cutsceneEntityDisplays.put(prop.getId(), e);
            } else if (!live && current != null) {
                current.m_142687_(Entity.RemovalReason.DISCARDED);
                cutsceneEntityDisplays.remove(prop.getId());
            }
        }
        applyEntityTransforms(tick);
        // The NPC map is re-sent on every reconcile, which includes every live tick.
        sendNpcEntityMap();
    }

    /** Apply each animated item display's transform track at the given tick. */
    private void applyItemDisplayTransforms(int tick) {
        for (CutsceneItemDisplay prop : cutscene.getItemDisplays()) {
            if (!prop.hasTransformAnimation()) continue;
            Entity e = itemDisplayEntities.get(prop.getId());
            if (!(e instanceof Display)) continue;
            BoneTransform bt = prop.sampleTransformAt(tick);
            if (bt == null) continue;
            ((DisplayAccessor) e).narrativecraft$setTransformation(toTransformation(bt));
        }
    }

    /**
     * Hold every spawned cutscene entity still at its authored position (plus its transform
     * track's offset), stopping mob navigation and targeting, and broadcast the tracks' rotation
     * and scale per entity.
     */
    private void applyEntityTransforms(int tick) {
        JsonArray transforms = new JsonArray();
        for (CutsceneEntity ce : cutscene.getEntities()) {
            Entity e = cutsceneEntityDisplays.get(ce.getId());
            if (e == null) continue;
            // Motion and gravity are reset on every call, so the entity stays at its authored
            // position.
            e.m_20256_(Vec3.f_82478_);
            e.m_20242_(true);
            e.f_19812_ = false;
            if (e instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_20256_(Vec3.f_82478_);
            }
            double px = ce.getX();
            double py = ce.getY();
            double pz = ce.getZ();
            float yaw = ce.getYaw();
            if (ce.hasTransformAnimation()) {
                BoneTransform bt = ce.sampleTransformAt(tick);
                if (bt != null) {
                    // Transform offsets are added in whole blocks, unlike the 1/16-unit BODY bone
                    // offsets.
                    px += bt.getPosX();
                    py += bt.getPosY();
                    pz += bt.getPosZ();
                    JsonObject o = new JsonObject();
                    o.addProperty("e", e.m_19879_());
                    o.addProperty("rx", bt.getRotX());
                    o.addProperty("ry", bt.getRotY());
                    o.addProperty("rz", bt.getRotZ());
                    o.addProperty("sx", bt.getScaleX());
                    o.addProperty("sy", bt.getScaleY());
                    o.addProperty("sz", bt.getScaleZ());
                    transforms.add(o);
                }
            }
            e.m_7678_(px, py, pz, yaw, 0.0f);
            e.m_5616_(yaw);
        }
        broadcast(new S2CCutsceneEntityTransforms(new Gson().toJson(transforms)));
    }

    private Transformation toTransformation(BoneTransform bt) {
        return new Transformation(new Vector3f(bt.getPosX(), bt.getPosY(), bt.getPosZ()),
                new Quaternionf().rotationXYZ(
                        (float) Math.toRadians(bt.getRotX()),
                        (float) Math.toRadians(bt.getRotY()),
                        (float) Math.toRadians(bt.getRotZ())),
                new Vector3f(bt.getScaleX(), bt.getScaleY(), bt.getScaleZ()), new Quaternionf());
    }

    private Entity spawnItemDisplay(CutsceneItemDisplay prop) {
        ResourceLocation id = ResourceLocation.m_135820_(prop.getItemId());
        if (id == null) return null;
        Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElse(null);
        if (item == null) return null;
        ServerLevel level = playerSession.getPlayer().m_284548_();
        Entity e = EntityType.f_268643_.m_20615_(level);
        if (e == null) return null;
        e.m_6034_(prop.getX(), prop.getY(), prop.getZ());
        CompoundTag tag = new CompoundTag();
        e.m_20240_(tag);
        tag.m_128365_("item", new ItemStack(item).m_41739_(new CompoundTag()));
        e.m_20258_(tag);
        e.m_19880_().add("nc_playback");
        e.m_19880_().add("nc_cutscene_prop");
        level.m_7967_(e);
        return e;
    }

    /** Spawn an editor-placed entity at its authored position and yaw, without gravity; no-AI
     *  mobs get their AI disabled. */
    private Entity spawnCutsceneEntity(CutsceneEntity prop) {
        ResourceLocation id = ResourceLocation.m_135820_(prop.getEntityType());
        if (id == null) return null;
        EntityType<?> type = BuiltInRegistries.f_256780_.m_6612_(id).orElse(null);
        if (type == null) return null;
        ServerLevel level = playerSession.getPlayer().m_284548_();
        Entity e = type.m_20615_(level);
        if (e == null) return null;
        e.m_7678_(prop.getX(), prop.getY(), prop.getZ(), prop.getYaw(), 0.0f);
        e.m_5616_(prop.getYaw());
        e.m_20242_(true);
        e.m_20256_(Vec3.f_82478_);
        // AI is disabled only on mobs whose prop is marked no-AI.
        if (prop.isNoAi() && e instanceof Mob mob) {
            mob.m_21557_(true);
            mob.m_20242_(true);
        }
        e.m_19880_().add("nc_playback");
        e.m_19880_().add("nc_cutscene_prop");
        level.m_7967_(e);
        return e;
    }

    // --- Particles ---

    private void emitParticles(int tick) {
        ServerLevel level = playerSession.getPlayer().m_284548_();
        for (CutsceneParticle prop : cutscene.getParticles()) {
            if (!prop.isActiveAt(tick, totalTick)) continue;
            ResourceLocation id = ResourceLocation.m_135820_(prop.getParticleType());
            if (id == null) continue;
            ParticleType<?> type = BuiltInRegistries.f_257034_.m_6612_(id).orElse(null);
            if (!(type instanceof SimpleParticleType simple)) continue;
            // Transform track: position offset, and the average scale scales count and spread.
            double ox = 0, oy = 0, oz = 0; float scale = 1.0f;
            BoneTransform bt = prop.sampleTransformAt(tick);
            if (bt != null) {
                ox = bt.getPosX(); oy = bt.getPosY(); oz = bt.getPosZ();
                // The average scale is floored at 0.1. Scales (1, 2, 3) average 2, so a count of
                // 10 becomes 20.
                scale = Math.max(0.1f, (bt.getScaleX() + bt.getScaleY() + bt.getScaleZ()) / 3.0f);
            }
            // At least one particle is emitted. A count of 3 at scale 0.1 rounds to 0 and is
            // raised to 1.
            int count = Math.max(1, Math.round(prop.getCount() * scale));
            float spread = prop.getSpread() * scale;
            level.m_8767_(simple,
                    prop.getX() + ox, prop.getY() + oy, prop.getZ() + oz,
                    count, spread, spread, spread, prop.getSpeed());
        }
    }

    /** Discard the tracked item displays and cutscene entities, then any other tagged prop left
     *  in the level, unless another run may own it. */
    private void removeExtraDisplays() {
        for (Entity e : itemDisplayEntities.values()) {
            e.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        itemDisplayEntities.clear();
        for (Entity e : cutsceneEntityDisplays.values()) {
            e.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        cutsceneEntityDisplays.clear();
        ServerLevel level = playerSession.getPlayer().m_284548_();
        if (othersRunIn(level)) return;
        List<Entity> leftovers = new ArrayList<>();
        // Matches are gathered into a list first and discarded afterwards, so the level's entities
        // are not removed while they are being walked.
        for (Entity e : level.m_8583_()) {
            if (e.m_19880_().contains("nc_cutscene_prop")) leftovers.add(e);
        }
        for (Entity e : leftovers) e.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /** Discard non-player entities tagged as playback entities left over from an earlier run,
     *  unless another run may own them. */
    private void removeOrphanPlaybackEntities() {
        ServerLevel level = playerSession.getPlayer().m_284548_();
        if (othersRunIn(level)) return;
        List<Entity> orphans = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            // Players are never discarded, even when they carry the tag.
            if (e instanceof ServerPlayer || !e.m_19880_().contains("nc_playback")) continue;
            orphans.add(e);
        }
        for (Entity orphan : orphans) orphan.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /** True while a playback, or another player's editor or story in the level, may own tagged
     *  entities there: theirs are live, not orphans. */
    private boolean othersRunIn(ServerLevel level) {
        NarrativeCraftMod mod = NarrativeCraftMod.getInstance();
        if (!mod.getPlaybackManager().getActivePlaybacks().isEmpty()) return true;
        for (PlayerSession other : mod.getPlayerSessionManager().getList()) {
            if (other == playerSession || other.getPlayer().m_284548_() != level) continue;
            if (other.getEditor() != null || other.getStoryHandler() != null) return true;
        }
        return false;
    }

    // --- Item events ---

    private void applyItemEventsForward(int tick) {
        for (CutsceneItemEvent event : cutscene.getItemEvents()) {
            // Forward playback applies only events exactly at this tick that fall inside the
            // character's active clip.
            if (event.getTick() != tick || !eventInActiveClip(event)) continue;
            applyEventToCharacter(event);
        }
    }

    /** Apply, per character, the latest item event at or before the tick within its active clip. */
    public void applyItemEventsSeek(int tick) {
        Map<UUID, CutsceneItemEvent> latestByCharacter = new HashMap<>();
        for (CutsceneItemEvent event : cutscene.getItemEvents()) {
            if (event.getTick() > tick || !eventInActiveClip(event)) continue;
            CutsceneItemEvent current = latestByCharacter.get(event.getCharacterId());
            // On equal ticks the first event found is kept.
            if (current != null && event.getTick() <= current.getTick()) continue;
            latestByCharacter.put(event.getCharacterId(), event);
        }
        for (CutsceneItemEvent event : latestByCharacter.values()) {
            applyEventToCharacter(event);
        }
    }

    private boolean eventInActiveClip(CutsceneItemEvent event) {
        int[] win = activeClipWindow(event.getCharacterId());
        return win != null && event.getTick() >= win[0] && event.getTick() < win[1];
    }

    private void applyEventToCharacter(CutsceneItemEvent event) {
        for (Playback p : playbacks) {
            ICharacterStory cs = p.getAnimation().getCharacterStory();
            if (cs != null && cs.getId().equals(event.getCharacterId())
                    && p.getMasterEntity() instanceof LivingEntity living) {
                event.getEquipment().applyAuthoritative(living);
                return;
            }
        }
    }

    public void addLayer(ICutsceneLayer layer) {
        layersAdded.add(layer);
    }

    public void removeLayer(ICutsceneLayer layer) {
        layersAdded.remove(layer);
    }

    /** Start playing. At the end only the playhead is re-sent; the first play waits for chunks. */
    public void play() {
        // At or past the end nothing starts. Only the playhead is snapped to totalTick for the
        // clients.
        if (currentTick >= totalTick) {
            broadcast(new BiCutscenePlayHeadPacket(totalTick));
            return;
        }
        // The flag is set before the wait begins so that resumeFromChunkWait's own call to play()
        // goes through to actual playback.
        if (!initialChunkWaitDone && !pausedForChunkLoad) {
            initialChunkWaitDone = true;
            beginChunkWait(currentTick);
            return;
        }
        playing = true;
        // Starting playback hands the eyes back to the keyframe track.
        previewLiveEyes = false;
        for (Playback p : playbacks) {
            p.play();
        }
    }

    /** Finished when forced by a gameplay choice, or when the head passed the total tick, the last
     *  keyframe and the audio tracks' end. */
    public boolean isFinished() {
        if (forceFinished) return true;
        // The end is the largest of the three bounds. For example, total 200, last keyframe 240
        // and audio end 260 finish at tick 260.
        return currentTick >= Math.max(totalTick, Math.max(lastKeyframeTick, audioExtendEndTick()));
    }

    private int audioExtendEndTick() {
        int end = 0;
        for (CutsceneAudioTrack track : cutscene.getAudioTracks()) {
            end = Math.max(end, track.extendEndTick());
        }
        return end;
    }

    public void pause() {
        playing = false;
        for (Playback p : playbacks) {
            p.pause();
        }
    }

    public Cutscene getCutscene() { return cutscene; }

    public List<Playback> getPlaybacks() { return playbacks; }

    public List<ICutsceneLayer> getLayersAdded() { return layersAdded; }

    public PlayerSession getPlayerSession() { return playerSession; }

    public int getTotalTick() { return totalTick; }

    public void setTotalTick(int totalTick) { this.totalTick = totalTick; }

    public int getCurrentTick() { return currentTick; }

    public void setCurrentTick(int currentTick) { this.currentTick = currentTick; }

    /** Highest keyframe tick over all editor layers (0 when there are none). */
    public int getLastTick() {
        int max = 0;
        if (cutscene.getEditorLayers() != null) {
            for (CutsceneMakerEditorLayer editorLayer : cutscene.getEditorLayers()) {
                for (Keyframe keyframe : editorLayer.getLayer().getKeyframes()) {
                    if (keyframe.getTick() > max) max = keyframe.getTick();
                }
            }
        }
        return max;
    }

    /** A clip's runtime: its playbacks and its [startTick, endTick) window on the timeline. */
    private class ClipInstance {
        final CutsceneClip clip;
        final List<Playback> playbacks = new ArrayList<>();
        int startTick, endTick;
        /**
         * endTick comes from the clip and its natural length, and the window is half-open.
         */
        boolean started; // currently live (head inside [startTick,endTick))
        // Set the first time this clip starts; later starts are re-entries.
        boolean everStarted;
        ClipInstance(CutsceneClip clip) { this.clip = clip; recomputeWindow(); }
        void recomputeWindow() {
            this.startTick = clip.getStartTick();
            this.endTick = clip.endTick(cutscene.naturalLengthOf(clip));
        }
    }
}
