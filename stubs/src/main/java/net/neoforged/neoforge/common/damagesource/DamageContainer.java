package net.neoforged.neoforge.common.damagesource;

public class DamageContainer {
}
