package appeng.api.stacks;

public class AEFluidKey {
}
