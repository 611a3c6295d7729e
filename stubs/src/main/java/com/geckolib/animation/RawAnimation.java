package com.geckolib.animation;

public class RawAnimation {
}
