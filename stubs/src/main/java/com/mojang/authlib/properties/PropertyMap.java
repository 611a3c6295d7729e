// Stand-in for Mojang's PropertyMap (com.mojang.authlib.properties): profile properties by name.
package com.mojang.authlib.properties;

import com.google.common.collect.Multimap;

public record PropertyMap(Multimap<String, Property> properties) {
}
