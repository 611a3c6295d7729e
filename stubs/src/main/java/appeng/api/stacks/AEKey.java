package appeng.api.stacks;

public class AEKey {
}
