/*
 * Stores and reads speed-test rows in the speed_test table through a RoomDatabase, using one
 * insertion adapter and reusable update and delete statements built once in the constructor. The
 * single-statement write methods each check they are not inside a suspending transaction, acquire
 * their shared statement, bind any argument, run it in a transaction and release it in a finally
 * block. Each read acquires a RoomSQLiteQuery, opens a cursor, resolves column indexes once, maps
 * the rows, then closes the cursor and releases the query. The sync columns tie the methods
 * together: getUnsynced selects pending rows, incrementAttempts and markSynced advance them, and
 * trim flags exhausted rows and blanks sensitive columns in one transaction.
 */
package speedtest.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

import entity.SpeedTest;

import app.speedtest.model.ReportData;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SpeedTestDaoImpl implements SpeedTestDao {
    /**
     * The database every statement and query runs against; it also supplies the begin, success and
     * end transaction calls wrapped around each write.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SpeedTest> __insertionAdapterOfSpeedTest;
    /**
     * Each SharedSQLiteStatement compiles its SQL for reuse and hands the statement out through
     * acquire; every caller below gives it back through release in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfIncrementAttempts;
    private final SharedSQLiteStatement __preparedStmtOfMarkSynced;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldest;
    private final SharedSQLiteStatement __preparedStmtOfClearSensitiveData;
    private final SharedSQLiteStatement __preparedStmtOfMarkSyncedAfterAttempts;

    public SpeedTestDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Builds the INSERT for one SpeedTest and binds its 31 fields; bind positions must stay in
        // the same order as the column list in createQuery.
        this.__insertionAdapterOfSpeedTest = new EntityInsertionAdapter<SpeedTest>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity with id 0 is stored without
                // an explicit key, and insertAndReturnId reports the rowid the row received; OR
                // ABORT makes a constraint conflict fail the statement with an exception instead
                // of replacing or skipping the row.
                return "INSERT OR ABORT INTO `speed_test` (`id`,`request_from`,`timestamp`,`ip`,`isp`,`dl_speed`,`ul_speed`,`os_version`,`make`,`model`,`app`,`app_version`,`connectivity_type`,`connectivity_tech`,`signal_level`,`latitude`,`longitude`,`fcm_id`,`scr_res`,`scr_dpi`,`max_ram`,`ram_usage_before_test`,`ram_usage_during_test`,`ping`,`jitter`,`dns`,`api_url`,`server_details`,`speed_diagnostic`,`is_sync`,`sync_attempt_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpeedTest entity) {
                // Position 1 is the nullif placeholder for the id; positions 2 to 31 follow the
                // column list one to one.
                statement.bindLong(1, entity.getId());
                // Absent string fields go through bindNull because bindString rejects null;
                // primitive fields such as the timestamp, speeds, sync flag and attempt count are
                // bound directly.
                if (entity.getRequestFrom() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getRequestFrom());
                }

                statement.bindLong(3, entity.getTimestamp());
                if (entity.getIp() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIp());
                }

                if (entity.getIsp() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIsp());
                }

                statement.bindDouble(6, entity.getDlSpeed());
                statement.bindDouble(7, entity.getUlSpeed());
                if (entity.getOsVersion() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getOsVersion());
                }

                if (entity.getMake() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getMake());
                }

                if (entity.getModel() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getModel());
                }

                if (entity.getApp() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getApp());
                }

                if (entity.getAppVersion() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getAppVersion());
                }

                if (entity.getConnectivityType() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getConnectivityType());
                }

                if (entity.getConnectivityTech() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getConnectivityTech());
                }

                if (entity.getSignalLevel() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getSignalLevel());
                }

                if (entity.getLatitude() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getLatitude());
                }

                if (entity.getLongitude() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getLongitude());
                }

                if (entity.getFcmId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getFcmId());
                }

                if (entity.getScrRes() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.getScrRes());
                }

                if (entity.getScrDpi() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.getScrDpi());
                }

                if (entity.getMaxRam() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, entity.getMaxRam());
                }

                if (entity.getRamUsageBeforeTest() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, entity.getRamUsageBeforeTest());
                }

                if (entity.getRamUsageDuringTest() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getRamUsageDuringTest());
                }

                if (entity.getPing() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.getPing());
                }

                if (entity.getJitter() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, entity.getJitter());
                }

                if (entity.getDns() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, entity.getDns());
                }

                if (entity.getApiUrl() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, entity.getApiUrl());
                }

                if (entity.getServerDetails() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, entity.getServerDetails());
                }

                if (entity.getSpeedDiagnostic() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, entity.getSpeedDiagnostic());
                }

                // The boolean is stored as 1 or 0, matching the is_sync = 1 and is_sync <> 1 tests
                // in the SQL below.
                statement.bindLong(30, (long) (entity.isSync() ? 1 : 0));
                statement.bindLong(31, entity.getSyncAttemptCount());
            }
        };
        // Adds one to the attempt counter of a single row; an id with no row updates nothing and
        // raises no error.
        this.__preparedStmtOfIncrementAttempts = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE speed_test SET sync_attempt_count = sync_attempt_count + 1 WHERE id = ?";
            }
        };
        // Sets the sync flag on one row by id; the row stays in the table.
        this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE speed_test SET is_sync = 1 WHERE id = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM speed_test WHERE id = ?";
            }
        };
        // Removes the row with the smallest id; on an empty table the subquery yields NULL, id =
        // NULL matches nothing, and the delete does nothing.
        this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM speed_test WHERE id = (SELECT MIN(id) FROM speed_test);";
            }
        };
        // Blanks five columns on every synced row while leaving unsynced rows unchanged, so
        // getUnsynced still returns their full values; the speeds, timestamp and ISP are kept, so
        // getHistory and getIspStatistics still see them.
        this.__preparedStmtOfClearSensitiveData = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE speed_test SET fcm_id = '',dns = '',api_url = '',server_details = '',speed_diagnostic = '' WHERE is_sync == 1";
            }
        };
        // The limit is inclusive: with 3, every row at 3 or more attempts is flagged and from then
        // on falls outside getUnsynced.
        this.__preparedStmtOfMarkSyncedAfterAttempts = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE speed_test SET is_sync = 1 WHERE sync_attempt_count >= ?";
            }
        };
    }

    /**
     * Returns the rowid of the new row as reported by insertAndReturnId.
     */
    @Override
    public long insert(SpeedTest speedTest) {
        this.__db.assertNotSuspendingTransaction();
        // If the caller already holds a transaction, this one nests inside it and commits only
        // with the outer one.
        this.__db.beginTransaction();

        long rowId;
        try {
            rowId = this.__insertionAdapterOfSpeedTest.insertAndReturnId(speedTest);
            this.__db.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful, as when the insert throws, rolls the insert
            // back before the exception propagates.
            this.__db.endTransaction();
        }

        return rowId;
    }

    @Override
    public void incrementAttempts(long id) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction opens and released only after
        // endTransaction in the finally block, even when the update throws.
        SupportSQLiteStatement statement = this.__preparedStmtOfIncrementAttempts.acquire();
        statement.bindLong(1, id);
        this.__db.beginTransaction();

        try {
            // The affected row count that executeUpdateDelete returns is ignored, so a missing id
            // goes unreported.
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfIncrementAttempts.release(statement);
        }

    }

    /**
     * Flags one row as synced without blanking its sensitive columns; that happens on the next
     * clearSensitiveData or trim call.
     */
    @Override
    public void markSynced(long id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfMarkSynced.acquire();
        statement.bindLong(1, id);
        this.__db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkSynced.release(statement);
        }

    }

    /**
     * Removes at most one row per call regardless of table size; nothing is bound because the
     * MIN(id) subquery chooses the target.
     */
    @Override
    public void deleteOldest() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteOldest.acquire();
        this.__db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteOldest.release(statement);
        }

    }

    /**
     * Only rows already flagged are touched, so trim calls markSyncedAfterAttempts before this to
     * include rows that just ran out of attempts.
     */
    @Override
    public void clearSensitiveData() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfClearSensitiveData.acquire();
        this.__db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClearSensitiveData.release(statement);
        }

    }

    /**
     * maxAttempts is the inclusive lower bound on sync_attempt_count; passing 0 flags every row
     * whose count is zero or more.
     */
    @Override
    public void markSyncedAfterAttempts(int maxAttempts) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfMarkSyncedAfterAttempts.acquire();
        statement.bindLong(1, maxAttempts);
        this.__db.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkSyncedAfterAttempts.release(statement);
        }

    }

    /**
     * Runs both cleanup steps in one outer transaction; the transactions opened by
     * markSyncedAfterAttempts and clearSensitiveData nest inside it, so if either throws, neither
     * update is committed.
     */
    @Override
    public void trim(int maxAttempts) {
        this.__db.beginTransaction();

        try {
            // Order matters: with a limit of 3, a pending row at 3 attempts is first flagged and
            // then blanked in this same call, whereas clearing first would leave its values until
            // the next trim.
            SpeedTestDao.SpeedTestDaoHelper.trim(this, maxAttempts);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Groups all rows by ISP and returns, per ISP, the row count and the average download and
     * upload speed, largest group first.
     */
    @Override
    public List<ReportData> getIspStatistics() {
        // count(isp) skips NULLs, so rows without an ISP form one group whose count is 0 and which
        // sorts last.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(isp) AS count,isp,avg(dl_speed) as dlSpeed,avg(ul_speed) as ulSpeed FROM speed_test GROUP BY isp ORDER BY count DESC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        try {
            // Indexes are found by the aliases in the SELECT, and a missing alias throws before
            // any row is read.
            int countColumn = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            int ispColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
            int dlSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dlSpeed");
            int ulSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ulSpeed");
            // The list is sized to the cursor's row count up front.
            List<ReportData> result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                Integer count;
                if (cursor.isNull(countColumn)) {
                    count = null;
                } else {
                    count = cursor.getInt(countColumn);
                }

                String isp = cursor.getString(ispColumn);
                double dlSpeed = cursor.getDouble(dlSpeedColumn);
                double ulSpeed = cursor.getDouble(ulSpeedColumn);
                // The date slot is null because a group has no single timestamp; getHistory fills
                // date and leaves count null instead.
                result.add(new ReportData(null, count, isp, dlSpeed, ulSpeed));
            }

            return result;
        } finally {
            // Runs even when mapping throws, closing the cursor and handing the RoomSQLiteQuery
            // back for reuse.
            cursor.close();
            query.release();
        }
    }

    /**
     * Lists every test, one ReportData per row, newest first.
     */
    @Override
    public List<ReportData> getHistory() {
        // timestamp is aliased to date so the index lookup below finds it by that name.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT timestamp as date,isp,dl_speed as dlSpeed,ul_speed as ulSpeed FROM speed_test ORDER BY timestamp DESC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        try {
            int dateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int ispColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
            int dlSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dlSpeed");
            int ulSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ulSpeed");
            List<ReportData> result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                Long date;
                if (cursor.isNull(dateColumn)) {
                    date = null;
                } else {
                    date = cursor.getLong(dateColumn);
                }

                String isp = cursor.getString(ispColumn);
                double dlSpeed = cursor.getDouble(dlSpeedColumn);
                double ulSpeed = cursor.getDouble(ulSpeedColumn);
                result.add(new ReportData(date, null, isp, dlSpeed, ulSpeed));
            }

            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Counts the rows whose id is not null.
     */
    @Override
    public int count() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(id) FROM speed_test", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        int count;
        try {
            int value;
            // An aggregate without GROUP BY returns exactly one row, 0 for an empty table, so the
            // fallback branch also yields 0 only if no row comes back.
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0);
            } else {
                value = 0;
            }

            count = value;
        } finally {
            cursor.close();
            query.release();
        }

        return count;
    }

    /**
     * Returns the full rows still waiting to sync, oldest timestamp first, each mapped back into a
     * SpeedTest.
     */
    @Override
    public List<SpeedTest> getUnsynced(int maxAttempts) {
        // The attempt filter is inclusive: with maxAttempts 3, rows at 0 to 3 attempts are
        // returned and a row at 4 is not, even while its is_sync is still 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE is_sync <> 1 AND sync_attempt_count <= ? ORDER BY timestamp ASC", 1);
        // The limit fills the single placeholder that acquire was sized for with argument count 1.
        query.bindLong(1, maxAttempts);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        try {
            // Columns are resolved by name, so the order SELECT * returns them in does not matter,
            // but a renamed column makes this lookup throw.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int requestFromColumn = CursorUtil.getColumnIndexOrThrow(cursor, "request_from");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int ipColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ip");
            int ispColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
            int dlSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dl_speed");
            int ulSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ul_speed");
            int osVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "os_version");
            int makeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "make");
            int modelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "model");
            int appColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app");
            int appVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_version");
            int connectivityTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connectivity_type");
            int connectivityTechColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connectivity_tech");
            int signalLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "signal_level");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int fcmIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fcm_id");
            int scrResColumn = CursorUtil.getColumnIndexOrThrow(cursor, "scr_res");
            int scrDpiColumn = CursorUtil.getColumnIndexOrThrow(cursor, "scr_dpi");
            int maxRamColumn = CursorUtil.getColumnIndexOrThrow(cursor, "max_ram");
            int ramUsageBeforeTestColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ram_usage_before_test");
            int ramUsageDuringTestColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ram_usage_during_test");
            int pingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ping");
            int jitterColumn = CursorUtil.getColumnIndexOrThrow(cursor, "jitter");
            int dnsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dns");
            int apiUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "api_url");
            int serverDetailsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "server_details");
            int speedDiagnosticColumn = CursorUtil.getColumnIndexOrThrow(cursor, "speed_diagnostic");
            int isSyncColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_sync");
            int syncAttemptCountColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sync_attempt_count");
            List<SpeedTest> result = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(idColumn);
                String requestFrom = cursor.getString(requestFromColumn);
                long timestamp = cursor.getLong(timestampColumn);
                String ip = cursor.getString(ipColumn);
                String isp = cursor.getString(ispColumn);
                double dlSpeed = cursor.getDouble(dlSpeedColumn);
                double ulSpeed = cursor.getDouble(ulSpeedColumn);
                String osVersion = cursor.getString(osVersionColumn);
                String make = cursor.getString(makeColumn);
                String model = cursor.getString(modelColumn);
                String app = cursor.getString(appColumn);
                String appVersion = cursor.getString(appVersionColumn);
                String connectivityType = cursor.getString(connectivityTypeColumn);
                String connectivityTech = cursor.getString(connectivityTechColumn);
                String signalLevel = cursor.getString(signalLevelColumn);
                String latitude = cursor.getString(latitudeColumn);
                String longitude = cursor.getString(longitudeColumn);
                String fcmId = cursor.getString(fcmIdColumn);
                String scrRes = cursor.getString(scrResColumn);
                String scrDpi = cursor.getString(scrDpiColumn);
                String maxRam = cursor.getString(maxRamColumn);
                String ramUsageBeforeTest = cursor.getString(ramUsageBeforeTestColumn);
                String ramUsageDuringTest = cursor.getString(ramUsageDuringTestColumn);
                String ping = cursor.getString(pingColumn);
                String jitter = cursor.getString(jitterColumn);
                String dns = cursor.getString(dnsColumn);
                String apiUrl = cursor.getString(apiUrlColumn);
                String serverDetails = cursor.getString(serverDetailsColumn);
                String speedDiagnostic = cursor.getString(speedDiagnosticColumn);
                boolean isSync;
                // Any non-zero is_sync reads back as true.
                if (cursor.getInt(isSyncColumn) != 0) {
                    isSync = true;
                } else {
                    isSync = false;
                }

                // Constructor arguments follow the table's column order, ending with the sync flag
                // and the attempt count read straight from the cursor.
                result.add(new SpeedTest(rowId, requestFrom, timestamp, ip, isp, dlSpeed, ulSpeed, osVersion, make, model, app, appVersion, connectivityType, connectivityTech, signalLevel, latitude, longitude, fcmId, scrRes, scrDpi, maxRam, ramUsageBeforeTest, ramUsageDuringTest, ping, jitter, dns, apiUrl, serverDetails, speedDiagnostic, isSync, cursor.getInt(syncAttemptCountColumn)));
            }

            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Looks up one row by id and returns null when none matches.
     */
    @Override
    public SpeedTest getById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id = ?", 1);
        query.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);

        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int requestFromColumn = CursorUtil.getColumnIndexOrThrow(cursor, "request_from");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int ipColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ip");
            int ispColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isp");
            int dlSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dl_speed");
            int ulSpeedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ul_speed");
            int osVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "os_version");
            int makeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "make");
            int modelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "model");
            int appColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app");
            int appVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "app_version");
            int connectivityTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connectivity_type");
            int connectivityTechColumn = CursorUtil.getColumnIndexOrThrow(cursor, "connectivity_tech");
            int signalLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "signal_level");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int fcmIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fcm_id");
            int scrResColumn = CursorUtil.getColumnIndexOrThrow(cursor, "scr_res");
            int scrDpiColumn = CursorUtil.getColumnIndexOrThrow(cursor, "scr_dpi");
            int maxRamColumn = CursorUtil.getColumnIndexOrThrow(cursor, "max_ram");
            int ramUsageBeforeTestColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ram_usage_before_test");
            int ramUsageDuringTestColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ram_usage_during_test");
            int pingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ping");
            int jitterColumn = CursorUtil.getColumnIndexOrThrow(cursor, "jitter");
            int dnsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dns");
            int apiUrlColumn = CursorUtil.getColumnIndexOrThrow(cursor, "api_url");
            int serverDetailsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "server_details");
            int speedDiagnosticColumn = CursorUtil.getColumnIndexOrThrow(cursor, "speed_diagnostic");
            int isSyncColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_sync");
            int syncAttemptCountColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sync_attempt_count");
            SpeedTest result;
            // Only the first row is mapped; an empty result makes moveToFirst return false, which
            // yields null rather than an exception.
            if (cursor.moveToFirst()) {
                long rowId = cursor.getLong(idColumn);
                String requestFrom = cursor.getString(requestFromColumn);
                long timestamp = cursor.getLong(timestampColumn);
                String ip = cursor.getString(ipColumn);
                String isp = cursor.getString(ispColumn);
                double dlSpeed = cursor.getDouble(dlSpeedColumn);
                double ulSpeed = cursor.getDouble(ulSpeedColumn);
                String osVersion = cursor.getString(osVersionColumn);
                String make = cursor.getString(makeColumn);
                String model = cursor.getString(modelColumn);
                String app = cursor.getString(appColumn);
                String appVersion = cursor.getString(appVersionColumn);
                String connectivityType = cursor.getString(connectivityTypeColumn);
                String connectivityTech = cursor.getString(connectivityTechColumn);
                String signalLevel = cursor.getString(signalLevelColumn);
                String latitude = cursor.getString(latitudeColumn);
                String longitude = cursor.getString(longitudeColumn);
                String fcmId = cursor.getString(fcmIdColumn);
                String scrRes = cursor.getString(scrResColumn);
                String scrDpi = cursor.getString(scrDpiColumn);
                String maxRam = cursor.getString(maxRamColumn);
                String ramUsageBeforeTest = cursor.getString(ramUsageBeforeTestColumn);
                String ramUsageDuringTest = cursor.getString(ramUsageDuringTestColumn);
                String ping = cursor.getString(pingColumn);
                String jitter = cursor.getString(jitterColumn);
                String dns = cursor.getString(dnsColumn);
                String apiUrl = cursor.getString(apiUrlColumn);
                String serverDetails = cursor.getString(serverDetailsColumn);
                String speedDiagnostic = cursor.getString(speedDiagnosticColumn);
                boolean isSync;
                if (cursor.getInt(isSyncColumn) != 0) {
                    isSync = true;
                } else {
                    isSync = false;
                }

                result = new SpeedTest(rowId, requestFrom, timestamp, ip, isp, dlSpeed, ulSpeed, osVersion, make, model, app, appVersion, connectivityType, connectivityTech, signalLevel, latitude, longitude, fcmId, scrRes, scrDpi, maxRam, ramUsageBeforeTest, ramUsageDuringTest, ping, jitter, dns, apiUrl, serverDetails, speedDiagnostic, isSync, cursor.getInt(syncAttemptCountColumn));
            } else {
                result = null;
            }

            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
