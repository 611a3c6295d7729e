package net.neoforged.neoforge.client.event;

public class ModelEvent {
}
