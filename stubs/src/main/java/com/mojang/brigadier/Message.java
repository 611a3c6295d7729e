// Stand-in for Brigadier's Message (com.mojang.brigadier): a text shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
