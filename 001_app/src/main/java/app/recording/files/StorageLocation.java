/*
 * Holds a storage path together with whether it is internal or external.
 */
package app.recording.files;

/**
 * 存储位置
 */
public class StorageLocation {
    public String path;
    public StorageLocation.StorageType type;

    public enum StorageType {
        Internal, External
    }

    public StorageLocation(String path, StorageLocation.StorageType type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() { return path; }
    public StorageLocation.StorageType getType() { return type; }
}
