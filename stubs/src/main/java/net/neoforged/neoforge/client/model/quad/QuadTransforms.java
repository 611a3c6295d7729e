package net.neoforged.neoforge.client.model.quad;

public class QuadTransforms {
}
