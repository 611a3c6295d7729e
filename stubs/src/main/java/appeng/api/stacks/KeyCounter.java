package appeng.api.stacks;

public class KeyCounter {
}
