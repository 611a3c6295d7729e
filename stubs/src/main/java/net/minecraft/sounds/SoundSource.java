// Stand-in for Minecraft's SoundSource (net.minecraft.sounds): the volume category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
