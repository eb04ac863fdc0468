/*
 * Server-to-client payload with the same single JSON pose string as the cutscene limb pose payload
 * but its own channel id. A receiver can therefore tell the two cases apart even though both carry
 * one UTF-8 string.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CPersistentLimbPose(String poseJson) implements CustomPacketPayload {
    public static final Type<S2CPersistentLimbPose> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "persistent_limb_pose"));
    public static final StreamCodec<ByteBuf, S2CPersistentLimbPose> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CPersistentLimbPose::poseJson,
            S2CPersistentLimbPose::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
