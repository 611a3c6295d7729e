// Stand-in for Minecraft's EquipmentClientInfo (net.minecraft.client.resources.model): client data of an equipment asset; only its layer types here.
package net.minecraft.client.resources.model;

public class EquipmentClientInfo {
    public enum LayerType {
        HUMANOID,
        HUMANOID_LEGGINGS,
        HUMANOID_BABY
    }
}
