/*
 * Keeps one shared Room database per process, stored in a file named after the user id held by
 * SpUtil. getInstance builds it lazily on first use, and updateDB closes it and rebuilds it for
 * whatever user id is stored at that moment. A user id must be stored before the first call, or
 * building fails. The constructor records the opened file name so RoomDatabaseHelper can tell when
 * the user has changed.
 */
package cube.data.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.text.TextUtils;

import cube.data.db.dao.ApiLogDao;
import cube.data.db.dao.FileDao;
import cube.data.db.dao.MessageDao;
import cube.data.db.dao.RecentSessionDao;
import cube.data.model.db.ApiLog;
import cube.data.model.db.Message;
import cube.data.model.db.RecentSessionDb;
import cube.data.model.reponse.FileInfoDb;
import cube.service.CubeEngine;
import cube.utils.SpUtil;

/**
 * Lists the four tables and the schema version. The version comes from DatabaseConfig, so it also
 * appears in the file name.
 */
@Database(entities = {ApiLog.class, FileInfoDb.class, Message.class, RecentSessionDb.class}, version = DatabaseConfig.DB_VERSION)
public abstract class BaseRoomDatabase extends RoomDatabase {

    // Becomes true after the first build and is never set back to false here.
    private static boolean isInit;

    // Room creates the subclass inside build(), so this runs during initInstance and records the
    // name built from the same stored user id.
    protected BaseRoomDatabase() {
        // Remember which user's database file is currently open
        SpUtil.setDataBaseName(DatabaseConfig.getDataBaseName(SpUtil.getCubeId()));
    }

    public abstract FileDao getFileDao();

    public abstract MessageDao getMessageDao();

    public abstract RecentSessionDao getRecentSessionDao();

    public abstract ApiLogDao getApiLogDao();

    private static volatile BaseRoomDatabase INSTANCE = null;

    static public BaseRoomDatabase getInstance() {
        // Double-checked locking on the volatile INSTANCE means only the first concurrent callers
        // take the class lock.
        if (INSTANCE == null) {
            synchronized (BaseRoomDatabase.class) {
                if (INSTANCE == null) {
                    initInstance();
                }
            }
        }
        return INSTANCE;
    }

    // Callers only see the new database if they call getInstance again, as RoomDatabaseFactory
    // does on every call.
    public synchronized void updateDB() {
        close();

        initInstance();
    }

    private static void initInstance() {
        String cubeId = SpUtil.getCubeId();
        // Throws for both a null and an empty user id, so there is never a database file without a
        // user prefix.
        if (TextUtils.isEmpty(cubeId)) {
            throw new RuntimeException("初始化数据库失败，请先进行用户信息初始化！");
        }
        Context context = CubeEngine.getInstance().getContext();

        String databaseName = DatabaseConfig.getDataBaseName(cubeId);
        // No migrations or extra options are set, so Room's defaults apply.
        INSTANCE = Room.databaseBuilder(context, BaseRoomDatabase.class, databaseName).build();
        isInit = true;
    }

    public static boolean isInit() {
        return isInit;
    }
}
