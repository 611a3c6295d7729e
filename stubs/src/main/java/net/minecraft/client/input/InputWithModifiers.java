package net.minecraft.client.input;

public class InputWithModifiers {
}
