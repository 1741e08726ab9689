/*
 * Supplies the concrete AppDatabase that Room instantiates. On a fresh file it creates both tables
 * and Room's master table, and on a destructive migration it drops them. On open it checks the
 * on-disk schema against the expected columns. It lazily builds one DAO of each kind bound to this
 * database. IDENTITY_HASH, the CREATE statements, the expected list in onValidateSchema and the
 * DAO SQL must all describe the same columns, so changing a column means editing all of them
 * together.
 */
package com.selvavo.data.db

// Written by hand the way Room 2.7's Kotlin generator writes it (no annotation processor runs in
// this build). Room.databaseBuilder finds this class by name: <Database class>_Impl.

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so each DAO is built on first request and then reused for the life of this database.
   */
  private val _taskDao: Lazy<TaskDao> = lazy { TaskDao_Impl(this) }

  private val _entryDao: Lazy<EntryDao> = lazy { EntryDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate =
      object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
    public override fun createAllTables(connection: SQLiteConnection) {
      // Column types and NOT NULL flags here are what onValidateSchema expects. endDate is the
      // only nullable tasks column, and booleans and timestamps are stored as INTEGER.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `title` TEXT NOT NULL, `color` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `category` TEXT NOT NULL, `recurrence` TEXT NOT NULL, `recurrenceDays` TEXT NOT NULL, `startDate` TEXT NOT NULL, `endDate` TEXT, `columnsJson` TEXT NOT NULL, `targetQuantity` INTEGER NOT NULL, `pointsValue` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `remindersJson` TEXT NOT NULL, `timersJson` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
      // The composite key (taskId, date) allows one entry per task per day. A second write for the
      // same pair replaces the first through the DAO's INSERT OR REPLACE.
      connection.execSQL("CREATE TABLE IF NOT EXISTS `entries` (`taskId` TEXT NOT NULL, `date` TEXT NOT NULL, `valuesJson` TEXT NOT NULL, `completionState` TEXT NOT NULL, `photoPath` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`taskId`, `date`))")
      connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // Records the identity hash for later opens to compare; OR REPLACE keeps a single current
      // row.
      connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    public override fun dropAllTables(connection: SQLiteConnection) {
      connection.execSQL("DROP TABLE IF EXISTS `tasks`")
      connection.execSQL("DROP TABLE IF EXISTS `entries`")
    }

    public override fun onCreate(connection: SQLiteConnection) {}

    public override fun onOpen(connection: SQLiteConnection) {
      // Runs on each open so that the table observers behind the Flow queries are set up on this
      // connection.
      internalInitInvalidationTracker(connection)
    }

    public override fun onPreMigrate(connection: SQLiteConnection) {
      dropFtsSyncTriggers(connection)
    }

    public override fun onPostMigrate(connection: SQLiteConnection) {}

    /** Compares each table on disk with the entity it must hold. */
    public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
      // Two expected tables built by table(). A trailing "?" marks endDate and photoPath as
      // nullable, and keys lists the primary key columns in key order.
      val expected = listOf(
        table("tasks", "id" to "TEXT", "deviceId" to "TEXT", "title" to "TEXT", "color" to "TEXT",
          "iconKey" to "TEXT", "category" to "TEXT", "recurrence" to "TEXT", "recurrenceDays" to "TEXT",
          "startDate" to "TEXT", "endDate?" to "TEXT", "columnsJson" to "TEXT", "targetQuantity" to "INTEGER",
          "pointsValue" to "INTEGER", "isArchived" to "INTEGER", "remindersJson" to "TEXT",
          "timersJson" to "TEXT", "updatedAt" to "INTEGER", keys = listOf("id")),
        table("entries", "taskId" to "TEXT", "date" to "TEXT", "valuesJson" to "TEXT",
          "completionState" to "TEXT", "photoPath?" to "TEXT", "updatedAt" to "INTEGER",
          keys = listOf("taskId", "date")),
      )
      for (_expected in expected) {
        val _existing: TableInfo = TableInfo.read(connection, _expected.name)
        // The first table whose read-back TableInfo differs ends validation with a failure that
        // names the table and prints both forms.
        if (_expected != _existing) {
          return RoomOpenDelegate.ValidationResult(false,
              "${_expected.name}.\n Expected:\n$_expected\n Found:\n$_existing")
        }
      }
      return RoomOpenDelegate.ValidationResult(true, null)
    }
  }

  /** A column name ending in "?" is nullable; keys give the primary key positions. */
  private fun table(name: String, vararg columns: Pair<String, String>, keys: List<String>): TableInfo =
      TableInfo(name, columns.associate { (_name, _type) ->
        val _column = _name.removeSuffix("?")
        // Primary key positions are 1-based and 0 for other columns: indexOf gives -1 for a
        // non-key column, so adding 1 yields 0. For entries, taskId gets 1 and date gets 2. The
        // default value is null, matching CREATE statements that declare no defaults.
        _column to TableInfo.Column(_column, _type, !_name.endsWith("?"), keys.indexOf(_column) + 1, null,
            TableInfo.CREATED_FROM_ENTITY)
      }, emptySet(), emptySet())

  /**
   * Observes exactly the two tables; the empty maps declare no shadow tables and no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), "tasks", "entries")

  public override fun clearAllTables() {
    // false means no foreign keys need to be deferred while both tables are cleared.
    super.performClear(false, "tasks", "entries")
  }

  public override fun taskDao(): TaskDao = _taskDao.value

  public override fun entryDao(): EntryDao = _entryDao.value

  private companion object {
    const val IDENTITY_HASH: String = "9c4f2e71b8d35a60c1e7f4a2b9d8e3c5"
  }
}
