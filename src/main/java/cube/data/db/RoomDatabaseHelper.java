/*
 * Eagerly created singleton for checking whether a user id maps to a different database file and
 * for switching to it.
 */
package cube.data.db;

import cube.utils.SpUtil;

public class RoomDatabaseHelper {

    private static RoomDatabaseHelper INSTANCE = new RoomDatabaseHelper();

    private RoomDatabaseHelper() {

    }

    public static RoomDatabaseHelper getInstance() {
        return INSTANCE;
    }

    /**
     * False until a database has been built. After that, for user "b" it compares
     * "b_cube_engine_v1.room" with the name recorded when the current database was constructed.
     */
    public boolean isDBChanged(String cubeId) {
        return BaseRoomDatabase.isInit() && !DatabaseConfig.getDataBaseName(cubeId).equals(SpUtil.getDataBaseName());
    }

    public void updateDB() {
        // Going through getInstance builds the database first if none exists yet, and then
        // immediately rebuilds it.
        BaseRoomDatabase.getInstance().updateDB();
    }
}
