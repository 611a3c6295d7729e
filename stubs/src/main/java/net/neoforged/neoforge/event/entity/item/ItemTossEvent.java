package net.neoforged.neoforge.event.entity.item;

public class ItemTossEvent {
}
