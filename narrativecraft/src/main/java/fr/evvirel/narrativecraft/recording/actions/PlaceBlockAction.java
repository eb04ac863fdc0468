/*
 * Replays a recorded block placement at the position and state held by DataBlockAction. In a
 * session aimed at specific players, each of them gets only a block update and a sound packet, and
 * the level is left unchanged. Otherwise the block is set in the session level and the sound is
 * played there. In both cases the placed state is then stored in the session, and the rewind
 * snapshot reads that history to put back the state that stood there before.
 */
package fr.evvirel.narrativecraft.recording.actions;

import fr.evvirel.narrativecraft.api.playback.IPlaybackContext;
import fr.evvirel.narrativecraft.api.playback.IPlaybackSession;
import fr.evvirel.narrativecraft.api.recording.action.AbstractAction;
import fr.evvirel.narrativecraft.api.recording.action.ActionResult;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public class PlaceBlockAction extends DataBlockAction {

    public static final String ID = "place_block";

    public PlaceBlockAction(int tick, BlockPos blockPos, BlockState blockState) {
        super(tick, blockPos, blockState);
    }

    public PlaceBlockAction(int tick) {
        super(tick);
    }

    @Override
    public ActionResult execute(IPlaybackContext context, IPlaybackSession session) {
        ServerLevel level = session.getLevel();
        SoundType soundtype = blockState.m_60827_();

        // Per-player mode changes only what those clients see, so other players and the server
        // level keep the old block.
        if (session.forSpecificPlayers()) {
            for (ServerPlayer player : session.getTargetedPlayers()) {
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(blockPos, blockState));
                // Volume is (v + 1) / 2 and pitch is p * 0.8, taken from the sound type's two
                // values: with both at 1.0 the packet carries volume 1.0 and pitch 0.8.
                if (!blockState.m_60713_(Blocks.f_50016_)) {
                    // Mirror the vanilla placement sound, sent only to this player.
                    player.f_8906_.m_9829_(new ClientboundSoundPacket(
                            BuiltInRegistries.f_256894_.m_263177_(soundtype.m_56777_()),
                            SoundSource.BLOCKS,
                            blockPos.m_123341_(), blockPos.m_123342_(), blockPos.m_123343_(),
                            (soundtype.m_56773_() + 1.0F) / 2.0F, soundtype.m_56774_() * 0.8F,
                            level.m_213780_().m_188505_()));
                }
            }
        } else {
            level.m_7731_(blockPos, blockState, 3);
            if (!blockState.m_60713_(Blocks.f_50016_)) {
                // The playback entity is passed as the source entity, and the same volume and
                // pitch formula as the per-player branch is used, so both modes send the same
                // numbers.
                level.m_245803_(context.getEntity(), blockPos, soundtype.m_56777_(), SoundSource.BLOCKS,
                        (soundtype.m_56773_() + 1.0F) / 2.0F, soundtype.m_56774_() * 0.8F);
            }
        }
        // Record the placed state so a later rewind to before this tick can restore it.
        session.recordBlockState(tick, blockPos, blockState);
        return ActionResult.OK;
    }

    @Override
    public List<AbstractAction> createRewindSnapshot(IPlaybackContext context, IPlaybackSession session) {
        // Silent inverse: restore the pre-edit state with no sound.
        BlockState previous = session.getBlockStateAtTick(blockPos, tick);
        return List.of(new SilentPlaceBlockAction(tick, blockPos, previous));
    }

    @Override
    public String getId() {
        return ID;
    }

}
