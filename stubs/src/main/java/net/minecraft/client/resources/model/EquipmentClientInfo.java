package net.minecraft.client.resources.model;

public class EquipmentClientInfo {
}
