package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<T, U> {
}
