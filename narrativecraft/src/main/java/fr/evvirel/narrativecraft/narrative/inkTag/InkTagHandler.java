package fr.evvirel.narrativecraft.narrative.inkTag;

import fr.evvirel.narrativecraft.NarrativeCraftMod;
import fr.evvirel.narrativecraft.api.inkAction.InkAction;
import fr.evvirel.narrativecraft.api.inkAction.InkActionResult;
import fr.evvirel.narrativecraft.api.inkAction.Side;
import fr.evvirel.narrativecraft.api.inkAction.syntax.ParsedCommand;
import fr.evvirel.narrativecraft.api.narrative.scene.IScene;
import fr.evvirel.narrativecraft.api.session.IPlayerSession;
import fr.evvirel.narrativecraft.network.inkAction.C2SInkActionFinished;
import fr.evvirel.narrativecraft.network.inkAction.S2CRunInkAction;
import fr.evvirel.narrativecraft.network.inkAction.S2CStopAllInkActions;
import fr.evvirel.narrativecraft.platform.Services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The ink tags of one running story: each tag's action runs on the server, or on the story's clients through
 * {@link S2CRunInkAction}, where a {@link ClientActionStub} stands for it until every client has answered with
 * {@link C2SInkActionFinished}. The story waits while {@link #isRunning()}.
 */
public class InkTagHandler {

    private final List<InkAction> running = new ArrayList<>();
    private long nextInstanceId = 1;

    /**
     * Runs one tag for the session, its clients being {@code players}. Unknown tags, bad arguments and failing
     * actions throw, and nothing of the tag is left running.
     */
    public InkActionResult handle(String tag, IPlayerSession playerSession, IScene scene, Collection<ServerPlayer> players)
            throws InkTagHandlerException {
        InkTagDispatcherImpl dispatcher = NarrativeCraftMod.getInstance().getInkTagDispatcher();
        ParsedCommand command = ParsedCommand.parse(tag);
        InkAction action = dispatcher.create(command, scene);
        if (dispatcher.getCommand(command.keyword()).side() == Side.CLIENT) {
            List<UUID> recipients = players.stream().map(ServerPlayer::m_20148_).toList();
            ClientActionStub stub = new ClientActionStub(nextInstanceId++, recipients);
            for (ServerPlayer player : players) {
                Services.PACKET.sendToPlayer(player, new S2CRunInkAction(stub.getInstanceId(), command.raw()));
            }
            if (stub.isRunning()) running.add(stub);
            return InkActionResult.ok();
        }
        InkActionResult result = action.execute(playerSession);
        if (result.isError()) {
            action.stop();
            throw new InkTagHandlerException("'#" + command.raw() + "': " + result.message());
        }
        if (action.isRunning()) running.add(action);
        return result;
    }

    /** The client actions the story waits for. */
    public List<InkAction> getClientActions() {
        return running.stream().filter(action -> action instanceof ClientActionStub && action.isRunning()).toList();
    }

    /** The actions that run on while the story goes on, such as a looping subscene. */
    public List<InkAction> getBackgroundActions() {
        return running.stream().filter(action -> !action.blocksStory() && action.isRunning()).toList();
    }

    public boolean isRunning() {
        running.removeIf(action -> !action.isRunning());
        return running.stream().anyMatch(InkAction::blocksStory);
    }

    public void tick() {
        for (InkAction action : List.copyOf(running)) {
            action.tick();
        }
    }

    /** A client finished the client action with this instance id. */
    public void onClientFinished(UUID playerId, long instanceId) {
        for (InkAction action : running) {
            if (action instanceof ClientActionStub stub && stub.getInstanceId() == instanceId) {
                stub.finishRemotely(playerId);
            }
        }
    }

    /** A client left: no client action waits for it any more. */
    public void forgetClient(UUID playerId) {
        for (InkAction action : running) {
            if (action instanceof ClientActionStub stub) stub.forget(playerId);
        }
    }

    public void stopAll(Collection<ServerPlayer> players) {
        for (InkAction action : running) {
            if (action instanceof ClientActionStub stub) stub.finishRemotely();
            else action.stop();
        }
        running.clear();
        for (ServerPlayer player : players) {
            Services.PACKET.sendToPlayer(player, new S2CStopAllInkActions());
        }
    }
}
