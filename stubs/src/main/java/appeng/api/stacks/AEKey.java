// Stand-in for AE2's AEKey (appeng.api.stacks): the identity of a stored resource, without an amount.
package appeng.api.stacks;

public abstract class AEKey {
}
