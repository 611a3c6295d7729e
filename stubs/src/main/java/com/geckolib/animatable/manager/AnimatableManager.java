package com.geckolib.animatable.manager;

public class AnimatableManager {
}
