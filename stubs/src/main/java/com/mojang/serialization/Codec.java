package com.mojang.serialization;

public class Codec {
}
