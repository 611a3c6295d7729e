package appeng.api.networking.security;

public class IActionSource {
}
