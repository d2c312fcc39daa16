/*
 * Declares a Room database whose one accessor returns the speed-test DAO.
 */
package com.ixnebex.speedtesttv.database.db;

import androidx.room.RoomDatabase;

import speedtest.dao.SpeedTestDao;

public abstract class DatabaseService extends RoomDatabase {
    public abstract SpeedTestDao getSpeedTestDao();
}
