package net.neoforged.neoforge.event.level;

public class BlockEvent {
}
