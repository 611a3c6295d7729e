package net.neoforged.neoforge.event.level.block;

public class BreakBlockEvent {
}
