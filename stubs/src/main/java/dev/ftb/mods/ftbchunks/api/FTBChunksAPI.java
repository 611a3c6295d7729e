package dev.ftb.mods.ftbchunks.api;

public class FTBChunksAPI {
}
