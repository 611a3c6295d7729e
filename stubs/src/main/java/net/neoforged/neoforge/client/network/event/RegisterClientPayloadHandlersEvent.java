package net.neoforged.neoforge.client.network.event;

public class RegisterClientPayloadHandlersEvent {
}
