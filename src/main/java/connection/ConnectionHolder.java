package connection;

/**
 * The connector a peer search belongs to and the generation it was started under, so a late
 * peer list from an older search is dropped.
 */
public final class ConnectionHolder {
    public final Object connector;
    public final int generation;

    public ConnectionHolder(Object connector, int generation) {
        this.connector = connector;
        this.generation = generation;
    }
}
