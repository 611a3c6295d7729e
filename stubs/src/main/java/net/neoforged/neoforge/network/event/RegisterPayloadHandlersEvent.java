package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
