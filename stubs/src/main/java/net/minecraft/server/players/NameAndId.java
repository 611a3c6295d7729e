package net.minecraft.server.players;

public class NameAndId {
}
