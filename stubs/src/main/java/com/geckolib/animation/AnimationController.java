// Stand-in for GeckoLib's AnimationController (com.geckolib.animation): a named animation channel driven by a handler and triggered animations.
package com.geckolib.animation;

import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import java.util.HashMap;
import java.util.Map;

public class AnimationController<T> {
    @FunctionalInterface
    public interface AnimationStateHandler<T> {
        PlayState handle(AnimationTest<T> test);
    }

    private final String name;
    private final int transitionTicks;
    /**
     * The handler is kept but never called here, so an animation is set only by setAnimation or a
     * trigger; GeckoLib calls it on each animation tick.
     */
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private boolean receivesTriggeredAnimations;
    private RawAnimation currentAnimation;
    private String triggeredAnimation;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() { return name; }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    public AnimationController<T> triggerableAnim(String id, RawAnimation animation) {
        triggerableAnimations.put(id, animation);
        return this;
    }

    public AnimationController<T> receiveTriggeredAnimations() {
        this.receivesTriggeredAnimations = true;
        return this;
    }

    public void tryTriggerAnimation(String id) {
        RawAnimation animation = triggerableAnimations.get(id);
        if (animation != null) {
            triggeredAnimation = id;
            currentAnimation = animation;
        }
    }

    public void stopTriggeredAnimation(String id) {
        if (id.equals(triggeredAnimation)) {
            triggeredAnimation = null;
            currentAnimation = null;
        }
    }
}
