// Stand-in for Brigadier's Suggestion (com.mojang.brigadier.suggestion): a completion text replacing the input from start, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(int start, String text, Message tooltip) {
}
