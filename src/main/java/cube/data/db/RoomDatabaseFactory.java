/*
 * Static shortcuts to the DAOs of the shared database. Every call goes through
 * BaseRoomDatabase.getInstance, so after updateDB switches users the next call returns DAOs of the
 * new database. The first call throws if no user id is stored.
 */
package cube.data.db;

import cube.data.db.dao.ApiLogDao;
import cube.data.db.dao.FileDao;
import cube.data.db.dao.MessageDao;
import cube.data.db.dao.RecentSessionDao;

public class RoomDatabaseFactory {

    public static ApiLogDao getApiLogDao() {
        return BaseRoomDatabase.getInstance().getApiLogDao();
    }

    public static MessageDao getMessageDao() {
        return BaseRoomDatabase.getInstance().getMessageDao();
    }

    public static RecentSessionDao getRecentSessionDao() {
        return BaseRoomDatabase.getInstance().getRecentSessionDao();
    }

    public static FileDao getFileDao() {
        return BaseRoomDatabase.getInstance().getFileDao();
    }
}
