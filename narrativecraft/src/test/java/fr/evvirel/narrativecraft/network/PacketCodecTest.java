/*
 * Each packet is encoded into a fresh Netty buffer with its codec, decoded from that same buffer
 * and compared with what was sent. roundTrip is the shared path for every case: encode, decode,
 * then check that no bytes are left over. A codec whose encode and decode disagree on the number
 * of fields therefore fails even when the fields it does read happen to match. The first test
 * picks packets whose fields differ in kind: a singleton, UUIDs, an optional string, an enum, a
 * long, doubles, a byte array, text components and a run of strings. The second test covers editor
 * packets.
 */
package fr.evvirel.narrativecraft.network;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;
import fr.evvirel.narrativecraft.network.cameraangle.BiCameraAngleEnter;
import fr.evvirel.narrativecraft.network.cameraangle.C2SCameraAngleSave;
import fr.evvirel.narrativecraft.network.cutscene.BiCutscenePlayHeadPacket;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneControl;
import fr.evvirel.narrativecraft.network.cutscene.C2SCutsceneSave;
import fr.evvirel.narrativecraft.network.cutscene.S2CCutsceneEditorData;
import fr.evvirel.narrativecraft.network.inkAction.C2SInkActionFinished;
import fr.evvirel.narrativecraft.network.interaction.C2SInteractionSave;
import fr.evvirel.narrativecraft.network.mainScreen.BiMainScreenEnter;
import fr.evvirel.narrativecraft.network.story.C2SPlayStory;
import fr.evvirel.narrativecraft.network.story.S2CCharacterStoryAction;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

import java.util.Optional;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Packets cross the wire intact: each is encoded with its codec, decoded from the same bytes, and
 * nothing is left over. One packet of each codec shape.
 */
class PacketCodecTest {

    /**
     * Generic over the payload so each call hands back the concrete packet type, whose accessors
     * the caller then reads.
     */
    private static <T extends CustomPacketPayload> T roundTrip(StreamCodec<ByteBuf, T> codec, T packet) {
        // One buffer serves both directions: encode advances the writer index and decode reads
        // from the reader index, which still sits at zero, so decode sees exactly the bytes encode
        // produced.
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, packet);
        T decoded = codec.decode(buf);
        // readableBytes is the writer index minus the reader index; a field written but never read
        // would leave its bytes here and fail the test.
        assertEquals(0, buf.readableBytes(), "bytes left after decoding");
        return decoded;
    }

    @Test
    void packetsOfEachShapeDecodeToWhatWasSent() {
        // The empty packet is checked by identity: decoding a freshly built instance must hand
        // back the shared INSTANCE, not a new object.
        assertSame(S2CScreenClear.INSTANCE, roundTrip(S2CScreenClear.STREAM_CODEC, new S2CScreenClear()));

        // Two independent random UUIDs, so a codec that swapped the fields would almost surely
        // fail the equality.
        S2CPlayerSession session = new S2CPlayerSession(UUID.randomUUID(), UUID.randomUUID());
        assertEquals(session, roundTrip(S2CPlayerSession.STREAM_CODEC, session));

        // Both Optional states go through: present, with a character outside ASCII, and empty,
        // each paired with a different boolean.
        for (C2SPlayStory play : new C2SPlayStory[] {new C2SPlayStory(Optional.of("stitch_é"), true),
                new C2SPlayStory(Optional.empty(), false)}) {
            assertEquals(play, roundTrip(C2SPlayStory.STREAM_CODEC, play));
        }

        C2SChangeGamemodePacket gameMode = new C2SChangeGamemodePacket(GameType.SPECTATOR);
        assertEquals(gameMode, roundTrip(C2SChangeGamemodePacket.STREAM_CODEC, gameMode));

        // The value is negative and below Integer.MIN_VALUE (-2,147,483,648), so a codec that
        // narrowed it to an int would not give it back.
        C2SInkActionFinished finished = new C2SInkActionFinished(-5_000_000_000L);
        assertEquals(finished, roundTrip(C2SInkActionFinished.STREAM_CODEC, finished));

        // 0.5 and 2.25 are exact in binary, so exact double equality holds after the trip; -1
        // checks that the int keeps its sign.
        S2CRenderSaveIcon icon = new S2CRenderSaveIcon(0.5, 2.25, -1);
        assertEquals(icon, roundTrip(S2CRenderSaveIcon.STREAM_CODEC, icon));

        // 300 bytes is more than 255, and (byte) i wraps: 128 becomes -128 and 256 becomes 0, so
        // every byte value appears, negative ones included.
        byte[] skin = new byte[300];
        for (int i = 0; i < skin.length; i++) skin[i] = (byte) i;
        // The array is checked element by element with assertArrayEquals, because equals on arrays
        // compares identity.
        S2CCharacterSkin decodedSkin = roundTrip(S2CCharacterSkin.STREAM_CODEC, new S2CCharacterSkin(session.chapterId(), skin));
        assertEquals(session.chapterId(), decodedSkin.characterId());
        assertArrayEquals(skin, decodedSkin.skinBytes());

        S2CToastMessage toast = roundTrip(S2CToastMessage.STREAM_CODEC,
                new S2CToastMessage(Component.m_237113_("Saved"), Component.m_237113_("Chapter 1")));
        // The components are compared through getString, which checks the decoded text rather than
        // object equality.
        assertEquals("Saved", toast.title().getString());
        assertEquals("Chapter 1", toast.message().getString());

        // Nine strings and an int of -1 in one packet: a codec that read them out of order would
        // pair a value with the wrong field.
        S2CCutsceneEditorData data = new S2CCutsceneEditorData(UUID.randomUUID(), "[layers]", -1, "items",
                "blocks", "limbs", "eyes", "dialogs", "ages", "fresh");
        assertEquals(data, roundTrip(S2CCutsceneEditorData.STREAM_CODEC, data));
    }

    @Test
    void editorPacketsDecodeToWhatWasSent() {
        // The same three UUIDs are passed in different orders to different packets (c, b, a at the
        // last one), so a codec that swapped UUID fields would be caught.
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        assertSame(BiMainScreenEnter.INSTANCE, roundTrip(BiMainScreenEnter.STREAM_CODEC, BiMainScreenEnter.INSTANCE));
        BiCutscenePlayHeadPacket head = new BiCutscenePlayHeadPacket(1234);
        assertEquals(head, roundTrip(BiCutscenePlayHeadPacket.STREAM_CODEC, head));
        C2SCutsceneControl pause = new C2SCutsceneControl(C2SCutsceneControl.Action.PAUSE);
        assertEquals(pause, roundTrip(C2SCutsceneControl.STREAM_CODEC, pause));
        S2CCharacterStoryAction removed = new S2CCharacterStoryAction(a, S2CCharacterStoryAction.Action.REMOVE);
        assertEquals(removed, roundTrip(S2CCharacterStoryAction.STREAM_CODEC, removed));
        // The string holds escaped quotes and braces; it travels as plain text next to the int
        // 300.
        C2SCutsceneSave save = new C2SCutsceneSave(a, b, c, "[{\"type\":\"fov\"}]", 300);
        assertEquals(save, roundTrip(C2SCutsceneSave.STREAM_CODEC, save));
        BiCameraAngleEnter angle = new BiCameraAngleEnter(a, b, c);
        assertEquals(angle, roundTrip(BiCameraAngleEnter.STREAM_CODEC, angle));
        // The JSON key is a non-ASCII character, so the string codec is tested beyond ASCII.
        C2SCameraAngleSave angleSave = new C2SCameraAngleSave(a, b, c, "{\"é\":1}");
        assertEquals(angleSave, roundTrip(C2SCameraAngleSave.STREAM_CODEC, angleSave));
        C2SInteractionSave interaction = new C2SInteractionSave(c, b, a, "{}");
        assertEquals(interaction, roundTrip(C2SInteractionSave.STREAM_CODEC, interaction));
    }
}
