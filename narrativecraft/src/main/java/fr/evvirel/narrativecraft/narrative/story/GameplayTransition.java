/*
 * Switches a story from scripted play to free roam, either for every party session when the party
 * runs this same StoryHandler or for the calling session alone. Any editor other than the
 * interaction-maker editor is stopped first, and whether an interaction was active is remembered.
 * Each player gets gameplay mode and ADVENTURE and, where their character's body is found, that
 * body's position and angles, after which the body is unregistered and removed. Every story player
 * then gets S2CNotifyClientPlayStory before the remembered interaction is entered again.
 */
package fr.evvirel.narrativecraft.narrative.story;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.editors.EditorMaker;
import fr.evvirel.narrativecraft.editors.interaction.InteractionMakerEditorMaker;
import fr.evvirel.narrativecraft.narrative.character.CharacterStory;
import fr.evvirel.narrativecraft.narrative.interaction.Interaction;
import fr.evvirel.narrativecraft.narrative.party.NarrativeParty;
import fr.evvirel.narrativecraft.narrative.party.PartyMember;
import fr.evvirel.narrativecraft.network.story.S2CNotifyClientPlayStory;
import fr.evvirel.narrativecraft.platform.Services;
import fr.evvirel.narrativecraft.session.PlayerSession;
import fr.evvirel.narrativecraft.utils.UtilsServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * The story → free-roam transition: players switch to adventure mode and take the place of their
 * characters' bodies.
 */
public final class GameplayTransition {

    private GameplayTransition() {}

    /** Put the story's players into freeroam. Returns false when the session has no story. */
    public static boolean enterGameplay(PlayerSession currentSession) {
        StoryHandler storyHandler = currentSession.getStoryHandler();
        // This check runs before any editor is stopped, so returning false changes nothing.
        if (storyHandler == null) {
            return false;
        }
        EditorMaker editorMaker = currentSession.getEditor();
        boolean restoreInteraction = false;
        // An InteractionMakerEditorMaker is left running and restoreInteraction stays false for
        // it, so the interaction is re-entered only after an editor that was actually stopped.
        if (!(editorMaker instanceof InteractionMakerEditorMaker)
                && editorMaker != null) {
            editorMaker.stop();
            currentSession.setEditor(null);
            // re-enter the active interaction once the editor is stopped
            restoreInteraction = currentSession.getActiveInteraction() != null;
        }
        NarrativeParty party = NarrativeCraftMod.getInstance().getPartyManager().getParty();
        // Coop needs both conditions: the party holds this exact handler, compared by reference,
        // and has sessions; otherwise the else branch handles the calling session alone.
        boolean coop = party.getStoryHandler() == storyHandler && !party.getSessions().isEmpty();
        if (coop) {
            for (PlayerSession memberSession : party.getSessions()) {
                memberSession.setGameplayMode(true);
                memberSession.changeGameMode(GameType.ADVENTURE);
                PartyMember member = party.getMember(memberSession.getPlayer());
                // Members with no picked character, or whose character or body can't be found,
                // keep ADVENTURE and gameplay mode but do not take a body's place.
                if (member == null || member.getCharacterId() == null) {
                    continue;
                }
                CharacterStory character =
                        NarrativeCraftMod.getInstance().getCharacterManager().getById(member.getCharacterId());
                if (character == null) continue;
                Entity body = storyHandler.getEntityFromCharacter(character);
                if (body == null) continue;
                // Unregistered from the handler first, then the position and angles are read while
                // the body still exists, and it is passed RemovalReason.KILLED only at the end.
                storyHandler.unregisterEntity(character);
                Vec3 bodyPosition = body.m_20182_();
                memberSession.getPlayer().f_8906_.m_9774_(
                        bodyPosition.f_82479_, bodyPosition.f_82480_, bodyPosition.f_82481_,
                        body.m_146908_(), body.m_146909_());
                body.m_142687_(Entity.RemovalReason.KILLED);
            }
        } else {
            // solo: the single session free-roams with its main character's body
            currentSession.setGameplayMode(true);
            // Solo uses the character manager's main character rather than a party pick; without a
            // main character entity the player only changes mode.
            Entity mainCharacterEntity = storyHandler.getMainCharacterEntity();
            CharacterStory mainCharacter =
                    NarrativeCraftMod.getInstance().getCharacterManager().getMainCharacter();
            currentSession.changeGameMode(GameType.ADVENTURE);
            if (mainCharacterEntity != null) {
                storyHandler.unregisterEntity(mainCharacter);
                Vec3 entityPosition = mainCharacterEntity.m_20182_();
                currentSession.getPlayer()
                        .f_8906_.m_9774_(
                                entityPosition.f_82479_,
                                entityPosition.f_82480_,
                                entityPosition.f_82481_,
                                mainCharacterEntity.m_146908_(),
                                mainCharacterEntity.m_146909_());
                mainCharacterEntity.m_142687_(Entity.RemovalReason.KILLED);
            }
        }
        // In free roam each player sees through their own eyes again, no longer through the story's camera.
        for (ServerPlayer player : storyHandler.players()) {
            Services.PACKET.sendToPlayer(player, new S2CNotifyClientPlayStory());
        }
        // The interaction is read again and null-checked; coop enters it for the whole party, solo
        // for this session only.
        if (restoreInteraction) {
            Interaction activeInteraction = currentSession.getActiveInteraction();
            if (activeInteraction != null) {
                if (coop) {
                    UtilsServer.enterInteractionForParty(activeInteraction);
                } else {
                    UtilsServer.enterInteraction(currentSession, activeInteraction);
                }
            }
        }
        return true;
    }
}
