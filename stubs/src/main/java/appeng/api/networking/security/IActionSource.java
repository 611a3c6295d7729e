// Stand-in for AE2's IActionSource (appeng.api.networking.security): who performs a storage operation.
package appeng.api.networking.security;

public interface IActionSource {
    static IActionSource empty() {
        return new IActionSource() { };
    }
}
