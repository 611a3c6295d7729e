package net.minecraft;

public class SharedConstants {
}
