package com.mojang.datafixers.util;

public class Either<T, U> {
}
