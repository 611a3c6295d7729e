package appeng.api.storage;

public interface MEStorage {
}
