package appeng.api.config;

public class Actionable {
}
