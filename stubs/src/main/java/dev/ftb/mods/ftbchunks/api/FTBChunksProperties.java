// Stand-in for FTB Chunks' FTBChunksProperties (dev.ftb.mods.ftbchunks.api): the mod only reads it by reflection, so it is empty.
package dev.ftb.mods.ftbchunks.api;

public class FTBChunksProperties {
}
