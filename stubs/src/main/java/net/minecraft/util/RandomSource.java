// Stand-in for Minecraft's RandomSource (net.minecraft.util): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt();
    int nextInt(int bound);
    float nextFloat();
    double nextDouble();

    static RandomSource create() {
        // Backed by java.util.Random; Minecraft's create returns its own seeded generator.
        Random random = new Random();
        return new RandomSource() {
            public int nextInt() { return random.nextInt(); }
            public int nextInt(int bound) { return random.nextInt(bound); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
        };
    }
}
