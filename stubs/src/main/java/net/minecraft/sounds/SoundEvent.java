// Stand-in for Minecraft's SoundEvent (net.minecraft.sounds): the id of a playable sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
