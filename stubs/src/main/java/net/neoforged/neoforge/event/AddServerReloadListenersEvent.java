package net.neoforged.neoforge.event;

public class AddServerReloadListenersEvent {
}
