/*
 * Declares the ApiLog table operations through Room annotations: plain insert, update,
 * replace-on-conflict insert, delete, and a lookup of one row by apiKey. ApiLogDao_Impl supplies
 * the SQL and transactions behind each abstract method.
 */
package cube.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import cube.data.model.db.ApiLog;

@Dao
public abstract class ApiLogDao {

    @Insert
    public abstract void save(ApiLog apiLog);

    @Update
    public abstract void update(ApiLog apiLog);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(ApiLog apiLog);


    @Delete
    public abstract void delete(ApiLog apiLog);

    @Query("SELECT * FROM ApiLog WHERE apiKey = :apiKey")
    public abstract ApiLog queryApiLog(String apiKey);
}
