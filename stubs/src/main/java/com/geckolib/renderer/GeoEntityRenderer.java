package com.geckolib.renderer;

public class GeoEntityRenderer<T, U> {
}
