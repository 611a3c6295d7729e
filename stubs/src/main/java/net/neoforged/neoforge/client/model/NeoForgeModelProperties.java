package net.neoforged.neoforge.client.model;

public class NeoForgeModelProperties {
}
