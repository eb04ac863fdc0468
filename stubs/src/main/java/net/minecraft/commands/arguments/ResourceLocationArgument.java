package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.resources.ResourceLocation;

/* Stand-in for Minecraft's ResourceLocationArgument: the members the mod calls, in their plainest working form. */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId */
    public static ResourceLocation m_107011_(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // This loop also reads upper-case letters and '+' into the id text passed to m_135820_.
        // Minecraft's id reader stops at those characters.
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) {
            reader.skip();
        }
        ResourceLocation location = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        if (location == null) {
            reader.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Invalid ID")).createWithContext(reader);
        }
        return location;
    }
}
