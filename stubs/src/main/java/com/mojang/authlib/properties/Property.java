package com.mojang.authlib.properties;

public class Property {
}
