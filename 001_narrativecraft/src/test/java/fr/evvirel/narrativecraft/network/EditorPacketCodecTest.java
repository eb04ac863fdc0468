package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSave;
import fr.evvirel.narrativecraft.network.cutscene.BiCutscenePlayHeadPacket;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneControl;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSave;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionSave;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.story.S2CCharacterStoryAction;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The editor packets cross the wire intact, one of each codec. */
class EditorPacketCodecTest {

    private static <T extends CustomPacketPayload> T roundTrip(StreamCodec<ByteBuf, T> codec, T packet) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, packet);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "bytes left after decoding");
        return decoded;
    }

    @Test
    void editorPacketsDecodeToWhatWasSent() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        assertSame(BiMainScreenEnter.INSTANCE, roundTrip(BiMainScreenEnter.STREAM_CODEC, BiMainScreenEnter.INSTANCE));
        BiCutscenePlayHeadPacket head = new BiCutscenePlayHeadPacket(1234);
        assertEquals(head, roundTrip(BiCutscenePlayHeadPacket.STREAM_CODEC, head));
        C2SCutsceneControl pause = new C2SCutsceneControl(C2SCutsceneControl.Action.PAUSE);
        assertEquals(pause, roundTrip(C2SCutsceneControl.STREAM_CODEC, pause));
        S2CCharacterStoryAction removed = new S2CCharacterStoryAction(a, S2CCharacterStoryAction.Action.REMOVE);
        assertEquals(removed, roundTrip(S2CCharacterStoryAction.STREAM_CODEC, removed));
        C2SCutsceneSave save = new C2SCutsceneSave(a, b, c, "[{\"type\":\"fov\"}]", 300);
        assertEquals(save, roundTrip(C2SCutsceneSave.STREAM_CODEC, save));
        BiCameraAngleEnter angle = new BiCameraAngleEnter(a, b, c);
        assertEquals(angle, roundTrip(BiCameraAngleEnter.STREAM_CODEC, angle));
        C2SCameraAngleSave angleSave = new C2SCameraAngleSave(a, b, c, "{\"é\":1}");
        assertEquals(angleSave, roundTrip(C2SCameraAngleSave.STREAM_CODEC, angleSave));
        C2SInteractionSave interaction = new C2SInteractionSave(c, b, a, "{}");
        assertEquals(interaction, roundTrip(C2SInteractionSave.STREAM_CODEC, interaction));
    }
}
