// Stand-in for Minecraft's Resource (net.minecraft.server.packs.resources): one file's bytes from a pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    /**
     * Held in memory; Minecraft's Resource reads from its pack.
     */
    private final byte[] data;

    public Resource(byte[] data) {
        this.data = data;
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8));
    }
}
