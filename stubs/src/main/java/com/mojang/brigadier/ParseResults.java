package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/* Stand-in for Mojang brigadier's ParseResults: the members the mod calls, in their plainest working form. */
public record ParseResults<S>(CommandContextBuilder<S> getContext, ImmutableStringReader getReader,
                              Map<CommandNode<S>, CommandSyntaxException> getExceptions) {
}
