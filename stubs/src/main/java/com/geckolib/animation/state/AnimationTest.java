// Stand-in for GeckoLib's AnimationTest (com.geckolib.animation.state): what a controller's handler sees on one animation tick.
package com.geckolib.animation.state;

import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;

public record AnimationTest<T>(T animatable, AnimationController<T> controller, boolean isMoving) {
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
