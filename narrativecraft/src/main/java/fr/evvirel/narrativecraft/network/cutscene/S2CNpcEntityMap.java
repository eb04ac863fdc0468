/*
 * Server-to-client payload whose only field is a JSON map string, encoded like the entity
 * transforms payload as one UTF-8 string. The distinct channel id is what keeps the two apart.
 */
package fr.evvirel.narrativecraft.network.cutscene;

import fr.evvirel.narrativecraft.compat.network.ByteBufCodecs;
import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.compat.network.StreamCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.resources.ResourceLocation;

public record S2CNpcEntityMap(String mapJson) implements CustomPacketPayload {
    public static final Type<S2CNpcEntityMap> TYPE =
            new Type<>(new ResourceLocation("narrativecraft", "npc_entity_map"));
    public static final StreamCodec<ByteBuf, S2CNpcEntityMap> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, S2CNpcEntityMap::mapJson,
            S2CNpcEntityMap::new
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
