package app.broker;

/**
 * The folder a store keeps its files in (app.storage.Directory).
 */
public interface DirectoryHandle {
}
