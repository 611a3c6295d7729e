package dev.ftb.mods.ftbchunks.api;

public class FTBChunksProperties {
}
