// Stand-in for GeckoLib's RawAnimation (com.geckolib.animation): a named sequence of animation stages, each played once or looped.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    public record Stage(String animationName, boolean loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }
}
