/*
 * Server-to-client payload whose only field is a limb pose as a JSON string. It has the same shape
 * as the persistent limb pose payload, and only the channel id tells the two apart on the wire.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneLimbPose(String poseJson) implements CustomPacketPayload {
    public static final Type<S2CCutsceneLimbPose> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_limb_pose"));
    public static final StreamCodec<ByteBuf, S2CCutsceneLimbPose> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CCutsceneLimbPose::poseJson,
            S2CCutsceneLimbPose::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
