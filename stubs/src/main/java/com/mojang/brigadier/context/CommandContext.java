package com.mojang.brigadier.context;

public class CommandContext<T> {
}
