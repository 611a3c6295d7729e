// Stand-in for Minecraft's ProgressListener (net.minecraft.util): told the progress of a long task, such as a level's save.
package net.minecraft.util;

public interface ProgressListener {
}
