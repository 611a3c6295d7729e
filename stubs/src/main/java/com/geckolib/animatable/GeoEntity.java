package com.geckolib.animatable;

public interface GeoEntity {
}
