// Stand-in for Brigadier com.mojang.brigadier.ParseResults: how far the input matched the tree.
package com.mojang.brigadier;

import java.util.Map;

import com.mojang.brigadier.tree.CommandNode;

/**
 * @param node      the deepest node the input matched
 * @param arguments the arguments parsed on the way
 * @param consumed  how many characters matched; the rest is the unmatched remainder
 * @param error     why matching stopped, or null when the whole input matched
 */
public record ParseResults<S>(String input, S source, CommandNode<S> node, Map<String, Object> arguments,
                              int consumed, String error) {
}
