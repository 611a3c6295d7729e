package com.geckolib.model;

public class DefaultedEntityGeoModel<T> {
}
