// Stand-in for Mojang's Property (com.mojang.authlib.properties): a named profile property such as the skin textures.
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
