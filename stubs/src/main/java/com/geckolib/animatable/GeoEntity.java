// Stand-in for GeckoLib's GeoEntity (com.geckolib.animatable): an entity animated by GeckoLib controllers.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;

public interface GeoEntity {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /**
     * Acts only locally; GeckoLib syncs server calls to clients, and a null name reaches every
     * controller.
     */
    default void triggerAnim(String controllerName, String animName) {
        AnimationController<?> controller = getAnimatableInstanceCache().getManager().getController(controllerName);
        if (controller != null) {
            controller.tryTriggerAnimation(animName);
        }
    }

    default void stopTriggeredAnim(String controllerName, String animName) {
        AnimationController<?> controller = getAnimatableInstanceCache().getManager().getController(controllerName);
        if (controller != null) {
            controller.stopTriggeredAnimation(animName);
        }
    }
}
