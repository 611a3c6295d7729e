package com.geckolib.animation.object;

public class PlayState {
}
