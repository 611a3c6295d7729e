package appeng.api.networking;

public class IInWorldGridNodeHost {
}
