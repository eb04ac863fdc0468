package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/* Stand-in for Mojang brigadier's ParsedCommandNode: the members the mod calls, in their plainest working form. */
public record ParsedCommandNode<S>(CommandNode<S> getNode, StringRange getRange) {
}
