package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/* Stand-in for Minecraft's EntitySelector: the members the mod calls, in their plainest working form. */
/** @s, @p, @a, @e or a player name. The stand-in level holds the players, so @e finds them and the source entity. */
public class EntitySelector {
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType NOT_FOUND_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    /** findEntities */
    public List<? extends Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        switch (selector) {
            case "@s" -> {
                if (source.m_81373_() != null) found.add(source.m_81373_());
            }
            case "@p" -> source.m_81377_().getPlayers().stream()
                    .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_()))).ifPresent(found::add);
            case "@a" -> found.addAll(source.m_81377_().getPlayers());
            case "@e" -> {
                found.addAll(source.m_81377_().getPlayers());
                if (source.m_81373_() != null && !found.contains(source.m_81373_())) found.add(source.m_81373_());
            }
            default -> source.m_81377_().getPlayers().stream()
                    .filter(p -> p.m_36316_().getName().equalsIgnoreCase(selector)).findFirst().ifPresent(found::add);
        }
        return found;
    }

    /** findSingleEntity */
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        // With more than one match this returns the first one. Minecraft throws its "only one
        // entity is allowed" error instead.
        List<? extends Entity> found = m_121160_(source);
        if (found.isEmpty()) throw NOT_FOUND.create();
        return found.get(0);
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        return m_121160_(source).stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        // More than one player also gives the first here, where Minecraft throws because only one
        // is allowed.
        List<ServerPlayer> found = m_121166_(source);
        if (found.isEmpty()) throw NOT_FOUND_PLAYER.create();
        return found.get(0);
    }
}
