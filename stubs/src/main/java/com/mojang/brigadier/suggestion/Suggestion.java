// Stand-in for Brigadier com.mojang.brigadier.suggestion.Suggestion: one completion text.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() {
        return text;
    }
}
