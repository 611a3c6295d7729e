package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
