/*
 * Room queries over bound devices: insert or replace by MAC, observe all rows as LiveData, look
 * one row up, and set connection status.
 */
package com.ixlevex.sinks.room;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixlevex.sinks.entity.BleListItem;

import java.util.List;

@Dao
public interface BleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BleListItem item);

    @Query("SELECT * FROM BleListItem")
    LiveData<List<BleListItem>> selectAllBind();

    @Query("SELECT * FROM BleListItem WHERE mac = :mac")
    BleListItem selectBindBleMac(String mac);

    /**
     * Marks every row as not connected (1).
     */
    @Query("UPDATE BleListItem SET bleStatus = 1")
    void updateAllBindBleStatus();

    @Query("UPDATE BleListItem SET bleStatus = :bleStatus WHERE mac = :mac")
    void updateBleStatus(String mac, int bleStatus);
}
