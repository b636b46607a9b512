// Stand-in for Brigadier's RootCommandNode
package com.mojang.brigadier.tree;

/** The root of the command tree; its children are the commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super("", null, s -> true); }
}
