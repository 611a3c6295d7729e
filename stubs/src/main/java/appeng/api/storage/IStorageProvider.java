package appeng.api.storage;

public class IStorageProvider {
}
