/*
 * Room implementation of the database, holding a single table, speed_test, at schema version 1.
 * createOpenHelper wires a RoomOpenHelper delegate that creates or drops that table, forwards
 * lifecycle events to registered callbacks and checks that the table in the file matches the
 * expected 31 columns. The first hash string passed to RoomOpenHelper is the same literal written
 * into room_master_table when the tables are created. The invalidation tracker watches speed_test
 * so query observers hear of writes, and getSpeedTestDao builds one DAO lazily and shares it.
 */
package com.ixnebex.speedtesttv.database.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import speedtest.dao.SpeedTestDao;
import speedtest.dao.SpeedTestDaoImpl;

@SuppressWarnings("ALL")
public final class DatabaseService_Impl extends DatabaseService {
    /**
     * Volatile so a DAO built under the lock in getSpeedTestDao is seen fully constructed by
     * threads that read the field without locking.
     */
    private volatile SpeedTestDao _speedTestDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // No shadow tables or views are declared, so speed_test is the one table tracked for
        // changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "speed_test");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version this helper opens; Room compares it with the version stored
        // in the file to decide between creating, migrating or just opening.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is NOT NULL and id autoincrements, so each insert must give values
                // for the other 30 columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request_from` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `ip` TEXT NOT NULL, `isp` TEXT NOT NULL, `dl_speed` REAL NOT NULL, `ul_speed` REAL NOT NULL, `os_version` TEXT NOT NULL, `make` TEXT NOT NULL, `model` TEXT NOT NULL, `app` TEXT NOT NULL, `app_version` TEXT NOT NULL, `connectivity_type` TEXT NOT NULL, `connectivity_tech` TEXT NOT NULL, `signal_level` TEXT NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL, `fcm_id` TEXT NOT NULL, `scr_res` TEXT NOT NULL, `scr_dpi` TEXT NOT NULL, `max_ram` TEXT NOT NULL, `ram_usage_before_test` TEXT NOT NULL, `ram_usage_during_test` TEXT NOT NULL, `ping` TEXT NOT NULL, `jitter` TEXT NOT NULL, `dns` TEXT NOT NULL, `api_url` TEXT NOT NULL, `server_details` TEXT NOT NULL, `speed_diagnostic` TEXT NOT NULL, `is_sync` INTEGER NOT NULL, `sync_attempt_count` INTEGER NOT NULL)");
                // room_master_table keeps the schema identity; Room compares the stored value with
                // the hash passed to RoomOpenHelper to spot a schema change made without a version
                // bump.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e1f5e80104a8dfbcdd25718f191f352')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `speed_test`");
                // The guard covers a database with no registered callbacks; each registered
                // callback is told of the destructive drop after the table is gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker is initialised and before the callbacks run,
                // so both work against the database just opened.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after a migration so that any FTS sync triggers left in the database are
                // removed.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected description of speed_test; each entry gives type, not-null flag and
                // primary-key position (1 for id, 0 for the rest), and must stay in step with the
                // CREATE TABLE statement above or validation fails.
                final HashMap<String, TableInfo.Column> _columnsSpeedTest = new HashMap<>(31);
                _columnsSpeedTest.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("request_from", new TableInfo.Column("request_from", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("ip", new TableInfo.Column("ip", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("isp", new TableInfo.Column("isp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("dl_speed", new TableInfo.Column("dl_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("ul_speed", new TableInfo.Column("ul_speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("os_version", new TableInfo.Column("os_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("make", new TableInfo.Column("make", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("app", new TableInfo.Column("app", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("app_version", new TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("connectivity_type", new TableInfo.Column("connectivity_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("connectivity_tech", new TableInfo.Column("connectivity_tech", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("signal_level", new TableInfo.Column("signal_level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("latitude", new TableInfo.Column("latitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("longitude", new TableInfo.Column("longitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("fcm_id", new TableInfo.Column("fcm_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("scr_res", new TableInfo.Column("scr_res", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("scr_dpi", new TableInfo.Column("scr_dpi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("max_ram", new TableInfo.Column("max_ram", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("ram_usage_before_test", new TableInfo.Column("ram_usage_before_test", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("ram_usage_during_test", new TableInfo.Column("ram_usage_during_test", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("ping", new TableInfo.Column("ping", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("jitter", new TableInfo.Column("jitter", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("dns", new TableInfo.Column("dns", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("api_url", new TableInfo.Column("api_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("server_details", new TableInfo.Column("server_details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("speed_diagnostic", new TableInfo.Column("speed_diagnostic", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("is_sync", new TableInfo.Column("is_sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSpeedTest.put("sync_attempt_count", new TableInfo.Column("sync_attempt_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTest = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesSpeedTest = new HashSet<>(0);
                final TableInfo _infoSpeedTest = new TableInfo("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);
                // Reads the table as it really exists so it can be compared with the expected
                // columns, foreign keys and indices.
                final TableInfo _existingSpeedTest = TableInfo.read(_db, "speed_test");
                if (!_infoSpeedTest.equals(_existingSpeedTest)) {
                    // A false result carries both descriptions, so the error shows the expected
                    // schema next to the one found.
                    return new RoomOpenHelper.ValidationResult(false, "speed_test(com.ixnebex.speedtesttv.database.db.entity.SpeedTestEntity).\n"
                            + " Expected:\n" + _infoSpeedTest + "\n"
                            + " Found:\n" + _existingSpeedTest);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4e1f5e80104a8dfbcdd25718f191f352", "5e9e6bf5f06f5f5ba478c72a6ccba52f");
        // The configured factory builds the real helper from the database name and the callback
        // above; Room then opens the database through it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming block, so a call from the main thread is rejected.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a Room transaction so that ending it lets the invalidation
            // tracker notify observers of speed_test.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `speed_test`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction a full WAL checkpoint moves the changes into the main file,
            // and VACUUM runs only when no outer transaction is open, since SQLite refuses VACUUM
            // inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SpeedTestDao getSpeedTestDao() {
        // Double-checked locking: the unlocked read serves the common case, and the second check
        // under the lock stops two threads from each creating a DAO.
        if (_speedTestDao != null) {
            return _speedTestDao;
        } else {
            synchronized (this) {
                if (_speedTestDao == null) {
                    _speedTestDao = new SpeedTestDaoImpl(this);
                }
                return _speedTestDao;
            }
        }
    }
}
