package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
