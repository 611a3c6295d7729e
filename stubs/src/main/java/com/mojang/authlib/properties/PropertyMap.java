package com.mojang.authlib.properties;

public class PropertyMap {
}
