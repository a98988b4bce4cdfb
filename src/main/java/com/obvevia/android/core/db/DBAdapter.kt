/*
 * Stores favorites, settings, global values and a wake-up alarm in one SQLite file through
 * Android's SQLiteOpenHelper. DBAdapter wraps an open database and maps each table to a transfer
 * object. Getters query a table and fill a fresh object. Setters delete the table's rows and then
 * insert new ones. The nested DatabaseHelper builds the schema when the database is new. When
 * DATABASE_VERSION is higher than the stored version, it runs a chain of migration steps from the
 * old version up to the current one. Callers must call open() before any getter, setter or remove
 * method, since all of them use the handle that open() assigns.
 */
package com.obvevia.android.core.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.obvevia.android.core.to.AlarmTO
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.GlobalTO
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.util.Logger

/**
 * One instance holds one helper and, after open(), one writable handle. Each table is read and
 * written as a whole: getters build an object from the rows present, and setters replace all rows.
 * Every column holds text, so numbers and booleans are turned into strings on write and parsed
 * back on read.
 */
class DBAdapter(ctx: Context) {

    companion object {

        private const val DATABASE_NAME = "rb_database"
        /**
         * Passed to SQLiteOpenHelper as the schema version. When it exceeds the version stored in
         * the file, onUpgrade runs with the stored value. Raising it therefore needs a matching
         * step and a new branch in onUpgrade's when.
         */
        private var DATABASE_VERSION = 10

        const val TABLE_FAVORITES = "favorites"
        /**
         * Primary key column name shared by every table. Each CREATE statement declares it integer
         * primary key autoincrement, and no getter copies it into an object.
         */
        const val KEY_ID = "id"
        const val KEY_FAV_NAME = "name"
        const val KEY_FAV_STREAMING_URL = "streaming_url"
        const val KEY_FAV_ENCODING = "encoding"
        /**
         * Favorites and settings each have a column named bitrate and one named encoding. They
         * live in different tables, so the names do not clash.
         */
        const val KEY_FAV_BITRATE = "bitrate"

        const val TABLE_GLOBAL = "global"
        const val KEY_GLOBAL_VERSION = "version"
        const val KEY_GLOBAL_STATUS = "status"
        /**
         * Stored as text. setGlobal writes the number as a string, and getGlobal hands that string
         * to GlobalTO to parse.
         */
        const val KEY_MAX_FAVORITES = "max_favorites"

        /**
         * The partner table is created, dropped and migrated in this code, but no method of
         * DBAdapter reads or writes its rows.
         */
        const val TABLE_PARTNER = "partner"
        const val KEY_PARTNER_NAME = "name"
        const val KEY_PARTNER_NUMBER = "number"
        const val KEY_PARTNER_IMAGE_URL = "image_url"
        const val KEY_PARTNER_STATION_NAME = "station_name"
        const val KEY_PARTNER_STATION_WEB_URL = "station_web_url"
        const val KEY_PARTNER_STATION_STREAMING_URL = "station_streaming_url"
        const val KEY_PARTNER_STATION_PHONE = "station_phone"
        const val KEY_PARTNER_STATION_EMAIL = "station_email"

        /**
         * These three and the five columns below are the ones updateFrom8To9 adds with ALTER TABLE
         * to an older partner table.
         */
        const val KEY_PARTNER_STATION_FACEBOOK = "station_facebook"
        const val KEY_PARTNER_STATION_TWITTER = "station_twitter"
        const val KEY_PARTNER_STATION_SKYPE = "station_skype"

        const val KEY_PARTNER_STATION_NOTE = "station_note"
        const val KEY_PARTNER_STATION_WEBCAM = "station_webcam"
        const val KEY_PARTNER_STATION_GENRE = "station_genre"
        const val KEY_PARTNER_STATION_COUNTRY = "station_country"
        const val KEY_PARTNER_STATION_CITY = "station_city"

        /**
         * Every flag column holds the text true or false as written by setSettings; getSettings
         * treats any other value as false.
         */
        const val TABLE_SETTINGS = "settings"
        const val KEY_SETTINGS_BITRATE = "bitrate"
        const val KEY_SETTINGS_ENCODING = "encoding"
        const val KEY_SETTINGS_BITRATE_FLAG = "bitrate_flag"
        const val KEY_SETTINGS_ENCODING_FLAG = "encoding_flag"
        const val KEY_SETTINGS_INCOME_CALL_FLAG = "income_call_flag"
        const val KEY_SETTINGS_BATTERY_FLAG = "battery_flag"
        const val KEY_SETTINGS_TAGS_FLAG = "tags_flag"
        /**
         * Added to existing settings tables by updateFrom9To10, where old rows get 70 and true as
         * defaults.
         */
        const val KEY_SETTINGS_ALARM_VOLUME = "alarm_volume"
        const val KEY_SETTINGS_ALARM_VOLUME_FLAG = "alarm_volume_flag"

        /**
         * setAlarm deletes all rows before its single insert, and getAlarm reads only the first
         * row.
         */
        const val TABLE_ALARM = "wake_up_alarm"
        const val KEY_ALARM_STATION_NAME = "alarm_station_name"
        const val KEY_ALARM_STATION_URL = "alarm_station_url"
        const val KEY_ALARM_HOUR = "alarm_hour"
        const val KEY_ALARM_MINUTE = "alarm_minute"

        /**
         * None of the CREATE statements use IF NOT EXISTS, so running one while its table exists
         * throws. onCreate's retry and the catch in updateFrom4To5 exist for that case. Every
         * column is text not null, so an insert that leaves out any column is rejected.
         */
        private const val CREATE_GLOBAL =
            "create table " + TABLE_GLOBAL + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_GLOBAL_VERSION + " text not null, " +
                    KEY_GLOBAL_STATUS + " text not null, " +
                    KEY_MAX_FAVORITES + " text not null" +
                    " );"

        private const val CREATE_FAVORITES =
            "create table " + TABLE_FAVORITES + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_FAV_NAME + " text not null, " +
                    KEY_FAV_STREAMING_URL + " text not null, " +
                    KEY_FAV_ENCODING + " text not null, " +
                    KEY_FAV_BITRATE + " text not null" +
                    " );"

        private const val CREATE_PARTNER =
            "create table " + TABLE_PARTNER + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_PARTNER_NAME + " text not null, " +
                    KEY_PARTNER_NUMBER + " text not null, " +
                    KEY_PARTNER_IMAGE_URL + " text not null, " +
                    KEY_PARTNER_STATION_NAME + " text not null, " +
                    KEY_PARTNER_STATION_WEB_URL + " text not null, " +
                    KEY_PARTNER_STATION_STREAMING_URL + " text not null, " +
                    KEY_PARTNER_STATION_PHONE + " text not null, " +
                    KEY_PARTNER_STATION_EMAIL + " text not null, " +
                    KEY_PARTNER_STATION_FACEBOOK + " text not null, " +
                    KEY_PARTNER_STATION_TWITTER + " text not null, " +
                    KEY_PARTNER_STATION_SKYPE + " text not null, " +
                    KEY_PARTNER_STATION_NOTE + " text not null, " +
                    KEY_PARTNER_STATION_WEBCAM + " text not null, " +
                    KEY_PARTNER_STATION_GENRE + " text not null,  " +
                    KEY_PARTNER_STATION_COUNTRY + " text not null, " +
                    KEY_PARTNER_STATION_CITY + " text not null " +
                    " );"

        /**
         * Already contains both alarm volume columns. A settings table rebuilt from it after a
         * drop therefore has the full current schema, which matters for updateFrom9To10.
         */
        private const val CREATE_SETTINGS =
            "create table " + TABLE_SETTINGS + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_SETTINGS_BITRATE + " text not null, " +
                    KEY_SETTINGS_ENCODING + " text not null, " +
                    KEY_SETTINGS_BITRATE_FLAG + " text not null, " +
                    KEY_SETTINGS_ENCODING_FLAG + " text not null, " +
                    KEY_SETTINGS_ALARM_VOLUME_FLAG + " text not null, " +
                    KEY_SETTINGS_ALARM_VOLUME + " text not null, " +
                    KEY_SETTINGS_INCOME_CALL_FLAG + " text not null, " +
                    KEY_SETTINGS_BATTERY_FLAG + " text not null, " +
                    KEY_SETTINGS_TAGS_FLAG + " text not null" +
                    " );"

        private const val CREATE_ALARM =
            "create table " + TABLE_ALARM + " (" +
                    KEY_ID + " integer primary key autoincrement, " +
                    KEY_ALARM_STATION_NAME + " text not null, " +
                    KEY_ALARM_STATION_URL + " text not null, " +
                    KEY_ALARM_HOUR + " text not null, " +
                    KEY_ALARM_MINUTE + " text not null" +
                    " );"
    }

    /**
     * Owns schema creation and migration. SQLiteOpenHelper calls onCreate for a new database and
     * onUpgrade when the stored version is lower than DATABASE_VERSION. Both run inside its own
     * transaction during the first getWritableDatabase call.
     */
    private class DatabaseHelper internal constructor(context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        init {
            Logger.d("helper constructor called")
        }

        override fun onCreate(db: SQLiteDatabase) {
            Logger.d("helper on create called")
            // If creation fails partway, for example because one table already exists, every table
            // is dropped and creation is tried once more. A second failure is rethrown, so the
            // version is not recorded and the next open creates the tables again.
            try {
                createTables(db)
            } catch (e: Exception) {
                Logger.d("initial db creatin error")
                Logger.e(Log.getStackTraceString(e))
                dropTables(db)
                createTables(db)
            }
        }

        /**
         * Each branch starts at the stored version and runs every later step in order, so each
         * step can assume the schema of the version before it. Example: a file at version 7 runs 7
         * to 8, 8 to 9 and 9 to 10 and ends at 10.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Logger.d(
                "DBHelper - onUpgrade : Upgrading database from version $oldVersion" +
                        " to $newVersion"
            )

            when (oldVersion) {
                4 -> {
                    updateFrom4To5(db)
                    updateFrom5To6(db)
                    updateFrom6To7(db)
                    updateFrom7To8(db)
                    updateFrom8To9(db)
                    updateFrom9To10(db)
                }
                5 -> {
                    updateFrom5To6(db)
                    updateFrom6To7(db)
                    updateFrom7To8(db)
                    updateFrom8To9(db)
                    updateFrom9To10(db)
                }
                6 -> {
                    updateFrom6To7(db)
                    updateFrom7To8(db)
                    updateFrom8To9(db)
                    updateFrom9To10(db)
                }
                7 -> {
                    updateFrom7To8(db)
                    updateFrom8To9(db)
                    updateFrom9To10(db)
                }
                8 -> {
                    updateFrom8To9(db)
                    updateFrom9To10(db)
                }
                9 -> {
                    updateFrom9To10(db)
                }
                else -> {
                    // Any stored version not listed, such as one below 4, loses all tables and
                    // their data and gets the current schema from onCreate.
                    dropTables(db)
                    onCreate(db)
                }
            }
        }

        /**
         * The alarm table first appears at version 5. If it already exists, the CREATE throws and
         * the error is swallowed, so the existing table and its rows stay as they are.
         */
        private fun updateFrom4To5(db: SQLiteDatabase) {
            Logger.d("update from 1.9.3 - just create a new table for alarm")
            try {
                db.execSQL(CREATE_ALARM)
            } catch (ex: Exception) {
                // ignored
            }
        }

        /**
         * Drops the settings table with its stored values and rebuilds it from the current
         * CREATE_SETTINGS, which already has the columns of later versions. The 6 to 7 step does
         * the same, so after either step getSettings returns a default SettingsTO until
         * setSettings runs.
         */
        private fun updateFrom5To6(db: SQLiteDatabase) {
            Logger.d("update to 1.9.6 - update settings for incomecall, batteryflag")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_SETTINGS")
            db.execSQL(CREATE_SETTINGS)
        }

        private fun updateFrom6To7(db: SQLiteDatabase) {
            Logger.d("update to 1.9.9 - update settings for tagsFlag")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_SETTINGS")
            db.execSQL(CREATE_SETTINGS)
        }

        /**
         * Rebuilding global discards the stored version and max favorites. Until setGlobal writes
         * a row, getGlobal returns the object built from the caller's default.
         */
        private fun updateFrom7To8(db: SQLiteDatabase) {
            Logger.d("update to 2.0.0 - update settings for maxFavorites")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_GLOBAL")
            db.execSQL(CREATE_GLOBAL)
        }

        private fun updateFrom8To9(db: SQLiteDatabase) {
            Logger.d("update to 2.1.0 - update partner data")
            try {
                // SQLite only accepts adding a NOT NULL column when it has a non-null default,
                // hence DEFAULT(''). Existing partner rows get an empty string in each new column.
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_FACEBOOK text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_TWITTER text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_SKYPE text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_NOTE text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_WEBCAM text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_GENRE text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_COUNTRY text not null DEFAULT('')")
                db.execSQL("ALTER TABLE $TABLE_PARTNER ADD $KEY_PARTNER_STATION_CITY text not null DEFAULT('')")
            } catch (ex: Exception) {
                // Reached when any ALTER fails, for example when a column already exists or the
                // table is missing. Earlier ALTERs in this try may already have applied, so the
                // table is rebuilt from CREATE_PARTNER. Its rows are lost, but it ends with the
                // full current column set.
                Logger.e(Log.getStackTraceString(ex))
                Logger.d("db error. crop/create partner")
                db.execSQL("DROP TABLE IF EXISTS $TABLE_PARTNER")
                db.execSQL(CREATE_PARTNER)
            }
        }

        private fun updateFrom9To10(db: SQLiteDatabase) {
            Logger.d("update to 2.3.5 - alarm volume")
            try {
                // From stored version 9, both ALTERs succeed and the existing row keeps its
                // values, gaining alarm volume 70 and flag true. From version 4, 5 or 6, settings
                // was already rebuilt from CREATE_SETTINGS. The first ALTER then fails on a
                // duplicate column, and the catch rebuilds the table again, empty.
                db.execSQL("ALTER TABLE $TABLE_SETTINGS ADD $KEY_SETTINGS_ALARM_VOLUME text not null DEFAULT('70')")
                db.execSQL("ALTER TABLE $TABLE_SETTINGS ADD $KEY_SETTINGS_ALARM_VOLUME_FLAG text not null DEFAULT('true')")
            } catch (ex: Exception) {
                Logger.e(Log.getStackTraceString(ex))
                Logger.d("db error. crop/create settings")
                db.execSQL("DROP TABLE IF EXISTS $TABLE_SETTINGS")
                db.execSQL(CREATE_SETTINGS)
            }
        }

        /**
         * IF EXISTS stops each drop from failing when a table is absent, so this can run on a
         * partly created or empty schema. It is used by onCreate's retry, onUpgrade's fallback and
         * DBAdapter.drop.
         */
        fun dropTables(db: SQLiteDatabase) {
            Logger.d("drop tables started")

            db.execSQL("DROP TABLE IF EXISTS $TABLE_GLOBAL")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_FAVORITES")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_PARTNER")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_SETTINGS")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_ALARM")

            Logger.d("drop tables ended")
        }

        @Throws(Exception::class)
        private fun createTables(db: SQLiteDatabase) {
            Logger.d("create tables started")
            db.execSQL(CREATE_GLOBAL)
            db.execSQL(CREATE_FAVORITES)
            db.execSQL(CREATE_PARTNER)
            db.execSQL(CREATE_SETTINGS)
            db.execSQL(CREATE_ALARM)
            Logger.d("create tables ended")
        }
    }

    /**
     * Creating the helper does not open the file. The database is first opened, created or
     * migrated when open() asks for the writable handle.
     */
    private val dBHelper: DatabaseHelper =
        DatabaseHelper(ctx)
    /**
     * Assigned only by open(). Any method that uses db before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: SQLiteDatabase
    private val context: Context = ctx

    init {
        Logger.d("dbadapter created")
    }

    @Throws(SQLException::class)
    fun open() {
        // On a new or older file, the first call runs onCreate or onUpgrade before returning, and
        // a failure there reaches the caller. Repeated calls get the helper's cached handle.
        db = dBHelper.writableDatabase
    }

    fun close() {
        // The guard lets close() be called even when open() never ran or failed.
        if (this::db.isInitialized) {
            db.close()
        }
    }

    /**
     * Drops the tables themselves rather than their rows. Nothing in DBAdapter recreates them; the
     * helper does so only in onCreate or onUpgrade, so later reads and writes on this handle meet
     * missing tables.
     */
    fun drop() {
        dBHelper.dropTables(db)
    }

    /**
     * A null where clause deletes every row. The result is true only when at least one row was
     * removed, so an already empty table gives false. The other remove methods work the same way.
     */
    fun removeFavorites(): Boolean {
        return db.delete(TABLE_FAVORITES, null, null) > 0
    }

    fun removeSettings(): Boolean {
        return db.delete(TABLE_SETTINGS, null, null) > 0
    }

    fun removeGlobal(): Boolean {
        return db.delete(TABLE_GLOBAL, null, null) > 0
    }

    fun removeAlarm(): Boolean {
        return db.delete(TABLE_ALARM, null, null) > 0
    }

    fun getFavorites(): FavoritesTO {

        // No selection or ORDER BY is given, so every row is read, in whatever order SQLite
        // returns it.
        val cursor = db.query(
            TABLE_FAVORITES, arrayOf(
                KEY_ID,
                KEY_FAV_NAME, KEY_FAV_STREAMING_URL,
                KEY_FAV_ENCODING, KEY_FAV_BITRATE
            ),
            null, null, null, null, null
        )

        val favoritesTO = FavoritesTO()

        // moveToFirst is false on an empty table, which yields an empty FavoritesTO.
        if (cursor.moveToFirst()) {
            do {
                val stationTO = StationTO()

                stationTO.name = getStringSafely(cursor, KEY_FAV_NAME)
                stationTO.streamingUrl = getStringSafely(cursor, KEY_FAV_STREAMING_URL)
                stationTO.encoding = getStringSafely(cursor, KEY_FAV_ENCODING)
                stationTO.bitrate = getStringSafely(cursor, KEY_FAV_BITRATE)
                // The favorite mark is not a column; every station read from this table gets it
                // here.
                stationTO.setAsFavorite(true)

                favoritesTO.add(stationTO)

            } while (cursor.moveToNext())
        }

        // A failure while closing is ignored, so the result already built is still returned.
        // getGlobal, getSettings and getAlarm close their cursors the same way.
        try {
            cursor.close()
        } catch (e: Exception) {
            // ignored
        }

        return favoritesTO
    }

    /**
     * defaultMaxFavorites goes into the object before the query. With no stored row, the caller
     * gets exactly that object back.
     */
    fun getGlobal(defaultMaxFavorites: Int): GlobalTO {

        val cursor = db.query(
            TABLE_GLOBAL,
            arrayOf(KEY_ID, KEY_GLOBAL_VERSION, KEY_GLOBAL_STATUS, KEY_MAX_FAVORITES),
            null, null, null, null, null
        )

        val globalTO = GlobalTO(defaultMaxFavorites)

        // Only the first row is read. The status column is selected but not copied.
        if (cursor.moveToFirst()) {
            globalTO.version = getStringSafely(cursor, KEY_GLOBAL_VERSION)
            globalTO.setMaxFavoritesFromString(
                getStringSafely(cursor, KEY_MAX_FAVORITES)
            )
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            // ignored
        }

        return globalTO
    }

    fun getSettings(): SettingsTO {

        val cursor = db.query(
            TABLE_SETTINGS, arrayOf(
                KEY_ID,
                KEY_SETTINGS_BITRATE_FLAG, KEY_SETTINGS_ENCODING_FLAG, KEY_SETTINGS_BITRATE, KEY_SETTINGS_ENCODING,
                KEY_SETTINGS_INCOME_CALL_FLAG, KEY_SETTINGS_BATTERY_FLAG, KEY_SETTINGS_TAGS_FLAG,
                KEY_SETTINGS_ALARM_VOLUME_FLAG, KEY_SETTINGS_ALARM_VOLUME
            ),
            null, null, null, null, null
        )

        val settingsTO = SettingsTO()

        // With no row, the freshly constructed SettingsTO is returned unchanged, so its own
        // defaults apply.
        if (cursor.moveToFirst()) {

            settingsTO.maxBitrate = getStringSafely(cursor, KEY_SETTINGS_BITRATE)
            settingsTO.encoding = getStringSafely(cursor, KEY_SETTINGS_ENCODING)
            settingsTO.alarmVolume = getStringSafely(cursor, KEY_SETTINGS_ALARM_VOLUME)

            val encodingFlag = getStringSafely(cursor, KEY_SETTINGS_ENCODING_FLAG)
            val bitrateFlag = getStringSafely(cursor, KEY_SETTINGS_BITRATE_FLAG)
            val alarmVolumeFlag = getStringSafely(cursor, KEY_SETTINGS_ALARM_VOLUME_FLAG)

            // Flags compare case-insensitively with true. Stored true or TRUE gives true; false,
            // the empty string from a missing column, or any other text gives false.
            settingsTO.setLimitByEncoding(encodingFlag.equals("true", ignoreCase = true))
            settingsTO.setLimitByBitrate(bitrateFlag.equals("true", ignoreCase = true))
            settingsTO.setAutoAdjustAlarmVolume(alarmVolumeFlag.equals("true", ignoreCase = true))

            val stopOnIncomingCall = getStringSafely(cursor, KEY_SETTINGS_INCOME_CALL_FLAG)
            val checkBattery = getStringSafely(cursor, KEY_SETTINGS_BATTERY_FLAG)

            settingsTO.stopOnIncomingCall = stopOnIncomingCall.equals("true", ignoreCase = true)
            settingsTO.setCheckBattery(checkBattery.equals("true", ignoreCase = true))
            settingsTO.setMustRequestIcyTags(
                getStringSafely(cursor, KEY_SETTINGS_TAGS_FLAG).equals(
                    "true", ignoreCase = true
                )
            )
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            // ignored
        }

        return settingsTO
    }

    fun getAlarm(): AlarmTO {

        val cursor = db.query(
            TABLE_ALARM, arrayOf(
                KEY_ID,
                KEY_ALARM_STATION_NAME, KEY_ALARM_STATION_URL, KEY_ALARM_HOUR,
                KEY_ALARM_MINUTE
            ),
            null, null, null, null, null
        )

        val alarmTO = AlarmTO()

        if (cursor.moveToFirst()) {

            alarmTO.name = getStringSafely(cursor, KEY_ALARM_STATION_NAME)
            alarmTO.url = getStringSafely(cursor, KEY_ALARM_STATION_URL)
            // Hour and minute are stored as text. These setters parse them back from the
            // hourAsString and minuteAsString values that setAlarm writes.
            alarmTO.setHourFromString(getStringSafely(cursor, KEY_ALARM_HOUR))
            alarmTO.setMinuteFromString(getStringSafely(cursor, KEY_ALARM_MINUTE))
        }

        try {
            cursor.close()
        } catch (e: Exception) {
            // ignored
        }

        return alarmTO
    }

    fun setFavorites(favorites: FavoritesTO) {

        // The whole list is replaced. An empty FavoritesTO leaves the table empty. Ids keep rising
        // because of AUTOINCREMENT. One transaction: the list is replaced whole or not at all.
        db.beginTransaction()
        try {
            removeFavorites()

            for (i in 0 until favorites.size) {
                val newValues = ContentValues()

                newValues.put(KEY_FAV_NAME, favorites[i].name)
                newValues.put(KEY_FAV_STREAMING_URL, favorites[i].streamingUrl)
                newValues.put(KEY_FAV_ENCODING, favorites[i].encoding)
                newValues.put(KEY_FAV_BITRATE, favorites[i].bitrate)

                db.insert(TABLE_FAVORITES, null, newValues)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Deletes all settings rows, then inserts one row built from the object. A successful call
     * leaves exactly that row in the table.
     */
    fun setSettings(settings: SettingsTO) {

        removeSettings()

        val newValues = ContentValues()

        // Booleans become the text true or false, the form that getSettings parses back.
        val limitByBitrateFlag = if (settings.isLimitedByBitrate) "true" else "false"
        val limitByEncoding = if (settings.isLimitedByEncoding) "true" else "false"
        val autoAdjustAlarmVolume = if (settings.isAutoAdjustAlarmVolumeEnabled) "true" else "false"

        val stopOnIncomingCallFlag = if (settings.stopOnIncomingCall) "true" else "false"
        val checkBatteryFlag = if (settings.isCheckBatteryEnabled) "true" else "false"
        val tagsFlag = if (settings.isMustRequestIcyTagsEnabled) "true" else "false"

        newValues.put(KEY_SETTINGS_BITRATE_FLAG, limitByBitrateFlag)
        newValues.put(KEY_SETTINGS_ENCODING_FLAG, limitByEncoding)

        newValues.put(KEY_SETTINGS_INCOME_CALL_FLAG, stopOnIncomingCallFlag)
        newValues.put(KEY_SETTINGS_BATTERY_FLAG, checkBatteryFlag)
        newValues.put(KEY_SETTINGS_TAGS_FLAG, tagsFlag)

        newValues.put(KEY_SETTINGS_ALARM_VOLUME_FLAG, autoAdjustAlarmVolume)

        newValues.put(KEY_SETTINGS_BITRATE, settings.maxBitrate)
        newValues.put(KEY_SETTINGS_ENCODING, settings.encoding)

        newValues.put(KEY_SETTINGS_ALARM_VOLUME, settings.alarmVolume)

        db.insert(TABLE_SETTINGS, null, newValues)
    }

    fun setGlobal(global: GlobalTO) {

        removeGlobal()

        val newValues = ContentValues()

        newValues.put(KEY_GLOBAL_VERSION, global.version)
        // status always gets an empty string, which meets its not null constraint.
        newValues.put(KEY_GLOBAL_STATUS, "")

        // Concatenation turns the number into text, for example 20 into the string 20. getGlobal
        // later parses it through setMaxFavoritesFromString.
        newValues.put(KEY_MAX_FAVORITES, "" + global.maxFavorites)
        db.insert(TABLE_GLOBAL, null, newValues)

    }

    /**
     * Replaces the stored alarm with a single row. Station name, URL, hour and minute are all
     * stored as text.
     */
    fun setAlarm(alarm: AlarmTO) {

        removeAlarm()

        val newValues = ContentValues()

        newValues.put(KEY_ALARM_STATION_NAME, alarm.name)
        newValues.put(KEY_ALARM_STATION_URL, alarm.url)
        newValues.put(KEY_ALARM_HOUR, alarm.hourAsString)
        newValues.put(KEY_ALARM_MINUTE, alarm.minuteAsString)

        db.insert(TABLE_ALARM, null, newValues)
    }

    /**
     * Short form that falls back to an empty string, so getters never receive null.
     */
    private fun getStringSafely(
        cursor: Cursor,
        columnName: String
    ): String {
        return getStringSafely(cursor, columnName, "")
    }

    private fun getStringSafely(
        cursor: Cursor,
        columnName: String,
        defaultValue: String
    ): String {
        // getColumnIndex returns -1 when the cursor has no column of that name. The default is
        // returned instead of passing a bad index to getString.
        val columnIndex = cursor.getColumnIndex(columnName)
        if (columnIndex < 0) {
            Logger.e("DBAdapter missing column: $columnName")
            return defaultValue
        }
        // A SQL NULL reads as null and also yields the default. In the short form, a NULL value
        // becomes the empty string.
        return cursor.getString(columnIndex) ?: defaultValue
    }
}
