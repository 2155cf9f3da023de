/*
 * Room data-access object for recent-session rows, with insert, update and delete methods, single
 * lookups by sessionId, and time-range queries whose bodies Room generates from the annotations.
 */
package cube.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import cube.data.model.db.RecentSessionDb;

import java.util.List;

@Dao
public abstract class RecentSessionDao {

    @Insert
    public abstract void save(RecentSessionDb recentSession);

    @Update
    public abstract void update(RecentSessionDb recentSession);
    /**
     * REPLACE overwrites a row whose key already exists, where save would fail on it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(RecentSessionDb recentSession);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveOrUpdate(List<RecentSessionDb> recentSessions);

    @Delete
    public abstract void delete(RecentSessionDb recentSession);

    @Query("SELECT * FROM RecentSessionDb WHERE sessionId = :sessionId")
    public abstract RecentSessionDb queryRecentSession(String sessionId);

    /**
     * startTime is excluded and endTime included, so adjacent windows do not overlap at their
     * shared bound.
     */
    @Query("select * from RecentSessionDb where time > :startTime and time <= :endTime order by time desc")
    public abstract List<RecentSessionDb> queryRecentSession(long startTime,long endTime);

    @Query("select * from RecentSessionDb where sessionId in (:sessionIds)")
    public abstract List<RecentSessionDb> queryRecentSession(List<String> sessionIds);

    /**
     * Sessions are sorted by topTime first, so a larger topTime comes ahead whatever the time, and
     * time only breaks ties.
     */
    @Query("SELECT * FROM RecentSessionDb order by topTime desc,time desc")
    public abstract List<RecentSessionDb> findAll();
}
