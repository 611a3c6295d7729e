package appeng.api.networking.storage;

public class IStorageService {
}
