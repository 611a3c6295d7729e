package net.neoforged.neoforge.common.extensions;

public class IMenuTypeExtension {
}
