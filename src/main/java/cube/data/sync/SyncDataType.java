/*
 * Lists the two data types, Tcp and Http, that a SyncDataModel can name.
 */
package cube.data.sync;

public enum SyncDataType {
    Tcp,
    Http
}
