// Stand-in for brigadier's CommandDispatcher: registers trees and runs a command line by walking
// literal and argument nodes; a node the source may not use counts as unknown.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    /**
     * A second literal of the same name becomes its own node, unlike Brigadier, which merges them.
     */
    public void register(LiteralArgumentBuilder<S> command) { root.children.add(command.build()); }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String token : input.trim().split(" +")) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.children) {
                if (child.type == null && child.name.equals(token) && child.requirement.test(source)) next = child;
            }
            for (CommandNode<S> child : node.children) {
                if (next == null && child.type != null && child.requirement.test(source)) {
                    // A failed parse throws here, while Brigadier tries the other children.
                    arguments.put(child.name, child.type.parse(token));
                    next = child;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
