// Stand-in for GeckoLib's AnimatableManager (com.geckolib.animatable.manager): the animation controllers of one animatable, by name.
package com.geckolib.animatable.manager;

import com.geckolib.animation.AnimationController;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public final class ControllerRegistrar {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.getName(), controller);
            return this;
        }
    }

    public ControllerRegistrar registrar() {
        return new ControllerRegistrar();
    }

    public AnimationController<?> getController(String name) {
        return controllers.get(name);
    }
}
