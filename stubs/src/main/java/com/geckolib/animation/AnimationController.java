package com.geckolib.animation;

public class AnimationController<T> {
}
