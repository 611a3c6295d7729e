package appeng.api.stacks;

public class AEItemKey {
}
