package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.Collection;

/* Stand-in for Minecraft's EntityArgument: the members the mod calls, in their plainest working form. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or selector"));
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** entity */
    public static EntityArgument m_91449_() {
        return new EntityArgument(true, false);
    }

    /** entities */
    public static EntityArgument m_91460_() {
        return new EntityArgument(false, false);
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    /** players */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false, true);
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121139_(context.getSource());
    }

    /** getEntities */
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).m_121160_(context.getSource());
        if (found.isEmpty()) throw new SimpleCommandExceptionType(new LiteralMessage("No entity was found")).create();
        return found;
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> found = context.getArgument(name, EntitySelector.class).m_121166_(context.getSource());
        if (found.isEmpty()) throw new SimpleCommandExceptionType(new LiteralMessage("No player was found")).create();
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = "";
        // Only @s, @p, @a, @e and a bare name get through here. Minecraft's parser also takes @r
        // and bracketed filters such as @e[type=...], and it has its own message for each kind of
        // rejection, where this stub gives "Invalid name or selector" for all of them.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            text = "@";
        }
        text += reader.readUnquotedString();
        boolean many = text.equals("@a") || text.equals("@e");
        if (text.isEmpty() || text.equals("@") || text.startsWith("@") && !text.matches("@[spae]")
                || single && many || playersOnly && text.equals("@e")) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        return new EntitySelector(text);
    }
}
