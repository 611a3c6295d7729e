package com.mojang.authlib;

public class GameProfile {
}
