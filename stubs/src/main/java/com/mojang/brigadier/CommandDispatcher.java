// Stand-in for Brigadier com.mojang.brigadier.CommandDispatcher: registers command trees, parses and runs input,
// and lists completions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Matches words separated by single spaces, taking the first child that the source may use and that parses. */
    public ParseResults<S> parse(String input, S source) {
        CommandNode<S> node = root;
        Map<String, Object> args = new LinkedHashMap<>();
        int cursor = 0;
        while (cursor < input.length()) {
            int start = cursor == 0 ? 0 : cursor + 1;
            if (cursor > 0 && input.charAt(cursor) != ' ') {
                return new ParseResults<>(input, source, node, args, cursor, "Expected whitespace");
            }
            int matched = -1;
            // Brigadier narrows the candidates to a matching literal, or else to all arguments,
            // and keeps the best of their parses; here the first usable child in order that parses
            // wins, so child order decides ambiguous input.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                int end = match(child, input, start, args);
                if (end >= 0) {
                    node = child;
                    matched = end;
                    break;
                }
            }
            if (matched < 0) {
                return new ParseResults<>(input, source, node, args, cursor, "Unknown or incomplete command");
            }
            cursor = matched;
        }
        return new ParseResults<>(input, source, node, args, cursor, null);
    }

    private int match(CommandNode<S> child, String input, int start, Map<String, Object> args) {
        if (child instanceof LiteralCommandNode<S> literal) {
            int end = start + literal.getLiteral().length();
            boolean same = input.startsWith(literal.getLiteral(), start);
            return same && (end == input.length() || input.charAt(end) == ' ') ? end : -1;
        }
        ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
        StringReader reader = new StringReader(input);
        reader.setCursor(start);
        try {
            Object value = argument.getType().parse(reader);
            if (reader.getCursor() == start) {
                return -1;
            }
            args.put(argument.getName(), value);
            return reader.getCursor();
        } catch (CommandSyntaxException e) {
            return -1;
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) {
            throw new CommandSyntaxException(parse.error() + " at position " + parse.consumed() + ": " + parse.input());
        }
        if (parse.node().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + parse.input());
        }
        return parse.node().getCommand().run(new CommandContext<>(parse.source(), parse.input(), parse.arguments()));
    }

    /** Completions for the last word of the input, offered by the node the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int lastSpace = parse.input().lastIndexOf(' ');
        ParseResults<S> head = parse(parse.input().substring(0, Math.max(lastSpace, 0)), parse.source());
        List<Suggestion> all = new ArrayList<>();
        if (head.error() != null) {
            return CompletableFuture.completedFuture(new Suggestions(all));
        }
        CommandContext<S> context = new CommandContext<>(parse.source(), parse.input(), head.arguments());
        for (CommandNode<S> child : head.node().getChildren()) {
            if (!child.canUse(parse.source())) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(parse.input(), lastSpace + 1);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    // Brigadier compares literals in lower case, but this prefix test is
                    // case-sensitive.
                    if (literal.getLiteral().startsWith(builder.getRemaining())) {
                        builder.suggest(literal.getLiteral());
                    }
                    all.addAll(builder.build().getList());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                    all.addAll(argument.getCustomSuggestions().getSuggestions(context, builder).join().getList());
                }
            } catch (CommandSyntaxException e) {
                // A provider that cannot complete adds nothing.
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
