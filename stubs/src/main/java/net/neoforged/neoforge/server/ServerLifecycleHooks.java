package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
