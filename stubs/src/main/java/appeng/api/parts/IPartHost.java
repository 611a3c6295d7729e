package appeng.api.parts;

public class IPartHost {
}
