// Brigadier stand-in: parses a command line one space-separated word per node, runs it and suggests the next word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralArgumentBuilder<S>("").build();

    /**
     * Returns nothing, while Brigadier's register returns the built literal node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Splits on single spaces only, so there are no quoted or greedy strings, unlike
        // Brigadier's StringReader parsing.
        for (String word : input.split(" ")) node = node.find(word, source, arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Takes the raw line and source, where Brigadier's version takes ParseResults from parse.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.split(" ", -1);
        CommandNode<S> node = root;
        List<String> found = new ArrayList<>();
        try {
            for (int i = 0; i < words.length - 1; i++) node = node.find(words[i], source, arguments);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                SuggestionsBuilder builder = new SuggestionsBuilder(input, input.length() - words[words.length - 1].length());
                found.addAll(child.listSuggestions(context, builder).join().getList());
            }
        } catch (CommandSyntaxException ignored) {
            // Nothing is offered after a word that does not parse.
        }
        return CompletableFuture.completedFuture(new Suggestions(found));
    }
}
