// Stand-in for FTB Chunks' FTBChunksAPI (dev.ftb.mods.ftbchunks.api): the mod only probes it by reflection, so it is empty.
package dev.ftb.mods.ftbchunks.api;

public class FTBChunksAPI {
}
