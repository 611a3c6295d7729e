package com.mojang.brigadier;

public class ParseResults<T> {
}
