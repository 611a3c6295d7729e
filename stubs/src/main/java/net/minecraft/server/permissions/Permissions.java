package net.minecraft.server.permissions;

public class Permissions {
}
