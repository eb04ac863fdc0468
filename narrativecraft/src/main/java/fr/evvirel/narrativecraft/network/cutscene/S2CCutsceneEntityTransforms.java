/*
 * Server-to-client payload whose only field is a JSON map string. It names no cutscene UUID,
 * unlike the clips and markers payloads, so the string alone has to carry whatever it refers to.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CCutsceneEntityTransforms(String mapJson) implements CustomPacketPayload {
    public static final Type<S2CCutsceneEntityTransforms> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "cutscene_entity_transforms"));
    public static final StreamCodec<ByteBuf, S2CCutsceneEntityTransforms> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CCutsceneEntityTransforms::mapJson,
            S2CCutsceneEntityTransforms::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
