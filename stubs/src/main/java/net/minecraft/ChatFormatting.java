package net.minecraft;

public class ChatFormatting {
}
