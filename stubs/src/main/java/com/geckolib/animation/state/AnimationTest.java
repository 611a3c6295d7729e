package com.geckolib.animation.state;

public class AnimationTest<T> {
}
