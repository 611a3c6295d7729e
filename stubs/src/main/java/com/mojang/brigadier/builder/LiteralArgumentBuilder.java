package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
