// Stand-in for Minecraft's Mth (net.minecraft.util): small math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return Math.min(Math.max(value, min), max); }
    public static double clamp(double value, double min, double max) { return Math.min(Math.max(value, min), max); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int ceil(float value) { return (int) Math.ceil(value); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static float clampedMap(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return lerp(clamp((value - fromMin) / (fromMax - fromMin), 0.0F, 1.0F), toMin, toMax);
    }
}
