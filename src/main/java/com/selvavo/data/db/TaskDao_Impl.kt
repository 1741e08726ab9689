/*
 * Maps Task objects to and from rows of the tasks table through SQLite statements run on the Room
 * database held in __db. Three adapters built once in init hold the insert, delete and update SQL
 * and bind a Task's seventeen fields to 1-based placeholders, and the write methods hand each
 * adapter a connection inside a write transaction. Read methods prepare a SELECT, find column
 * positions by name and rebuild one Task per row, and two of them return Flows that re-run
 * whenever the tasks table changes. Enum fields are stored as their constant names through four
 * private converters, and every prepared statement is closed in a finally block.
 */
package com.selvavo.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.selvavo.data.model.HabitCategory
import com.selvavo.data.model.Recurrence
import com.selvavo.data.model.Task

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class TaskDao_Impl(
  __db: RoomDatabase,
) : TaskDao {
  /**
   * Database whose connections every method borrows; the Flow queries also register the tasks
   * table with it so that writes trigger a re-query.
   */
  private val __db: RoomDatabase

  /**
   * Reused on every insertTask call; its SQL replaces a row that clashes on a unique or
   * primary-key column instead of failing, so if id carries such a constraint, inserting a Task
   * with an existing id overwrites that whole row.
   */
  private val __insertAdapterOfTask: EntityInsertAdapter<Task>

  /**
   * Deletes by id alone, so only the id of the Task passed in matters and its other fields are
   * ignored.
   */
  private val __deleteAdapterOfTask: EntityDeleteOrUpdateAdapter<Task>

  /**
   * Rewrites every column of the row whose id matches; placeholder 18 carries the id a second time
   * for the WHERE clause.
   */
  private val __updateAdapterOfTask: EntityDeleteOrUpdateAdapter<Task>
  /**
   * In each bind below, the slot numbers must follow the column list in that adapter's SQL
   * exactly; moving a field in one without the other writes values into the wrong columns without
   * any error.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfTask = object : EntityInsertAdapter<Task>() {
      // Seventeen columns and seventeen placeholders; a field added to Task needs a new column
      // name, a new ? and a new bind line here, and the same again in the update adapter.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `tasks` (`id`,`deviceId`,`title`,`color`,`iconKey`,`category`,`recurrence`,`recurrenceDays`,`startDate`,`endDate`,`columnsJson`,`targetQuantity`,`pointsValue`,`isArchived`,`remindersJson`,`timersJson`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Slots are 1-based and follow the column list: category goes to slot 6 as its constant
      // name, so HabitCategory.MIND is stored as the text MIND.
      protected override fun bind(statement: SQLiteStatement, entity: Task) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.deviceId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.color)
        statement.bindText(5, entity.iconKey)
        statement.bindText(6, __HabitCategory_enumToString(entity.category))
        statement.bindText(7, __Recurrence_enumToString(entity.recurrence))
        statement.bindText(8, entity.recurrenceDays)
        statement.bindText(9, entity.startDate)
        // endDate is the only nullable field; a null goes through bindNull so the column holds SQL
        // NULL rather than text, which is what the readers test with isNull.
        val _tmpEndDate: String? = entity.endDate
        if (_tmpEndDate == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpEndDate)
        }
        statement.bindText(11, entity.columnsJson)
        // targetQuantity and pointsValue widen from Int to Long for binding; the readers narrow
        // them back with toInt.
        statement.bindLong(12, entity.targetQuantity.toLong())
        statement.bindLong(13, entity.pointsValue.toLong())
        // SQLite has no boolean type, so isArchived is stored as 1 or 0; the isArchived = 0
        // filters in the active-task queries rely on this encoding.
        val _tmp: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        statement.bindText(15, entity.remindersJson)
        statement.bindText(16, entity.timersJson)
        // updatedAt is stored unchanged as a Long and is the sort key of both Flow queries.
        statement.bindLong(17, entity.updatedAt)
      }
    }
    this.__deleteAdapterOfTask = object : EntityDeleteOrUpdateAdapter<Task>() {
      // If no row has this id the statement changes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `tasks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Task) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfTask = object : EntityDeleteOrUpdateAdapter<Task>() {
      // OR ABORT makes a constraint violation undo this statement and throw, rather than replacing
      // or skipping rows.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `tasks` SET `id` = ?,`deviceId` = ?,`title` = ?,`color` = ?,`iconKey` = ?,`category` = ?,`recurrence` = ?,`recurrenceDays` = ?,`startDate` = ?,`endDate` = ?,`columnsJson` = ?,`targetQuantity` = ?,`pointsValue` = ?,`isArchived` = ?,`remindersJson` = ?,`timersJson` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Task) {
        // Slot 1 rewrites id with its own value, and slot 18 matches on that same id, so the key
        // never changes through this adapter.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.deviceId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.color)
        statement.bindText(5, entity.iconKey)
        statement.bindText(6, __HabitCategory_enumToString(entity.category))
        statement.bindText(7, __Recurrence_enumToString(entity.recurrence))
        statement.bindText(8, entity.recurrenceDays)
        statement.bindText(9, entity.startDate)
        val _tmpEndDate: String? = entity.endDate
        if (_tmpEndDate == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpEndDate)
        }
        statement.bindText(11, entity.columnsJson)
        statement.bindLong(12, entity.targetQuantity.toLong())
        statement.bindLong(13, entity.pointsValue.toLong())
        val _tmp: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(14, _tmp.toLong())
        statement.bindText(15, entity.remindersJson)
        statement.bindText(16, entity.timersJson)
        statement.bindLong(17, entity.updatedAt)
        // When no row has this id the update touches nothing and the Task is not added; rows are
        // created only through insertTask.
        statement.bindText(18, entity.id)
      }
    }
  }

  /**
   * Runs with read-only false and in a transaction on a connection from __db, so an exception
   * thrown by the insert leaves the table as it was.
   */
  public override suspend fun insertTask(task: Task): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfTask.insert(_connection, task)
  }

  /**
   * Only task.id is used; deleting a Task that is not in the table is a no-op.
   */
  public override suspend fun deleteTask(task: Task): Unit = performSuspending(__db, false, true) {
      _connection ->
    __deleteAdapterOfTask.handle(_connection, task)
  }

  /**
   * Matches by task.id and writes every column from task, including updatedAt, which is not
   * refreshed here; the row keeps its place in the updatedAt ordering unless the caller changes
   * that field.
   */
  public override suspend fun updateTask(task: Task): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfTask.handle(_connection, task)
  }

  /**
   * Emits the non-archived tasks, newest updatedAt first, and emits a freshly queried list after
   * any write to the tasks table; since invalidation is per table, a change to an archived row
   * also triggers a re-query.
   */
  public override fun getAllActiveTasks(): Flow<List<Task>> {
    // Only rows with isArchived = 0; because archiveTask writes 1, an archived task never appears
    // in this Flow.
    val _sql: String = "SELECT * FROM tasks WHERE isArchived = 0 ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name once before stepping, so the physical column order does
        // not matter; a column missing from the result throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfRecurrence: Int = getColumnIndexOrThrow(_stmt, "recurrence")
        val _columnIndexOfRecurrenceDays: Int = getColumnIndexOrThrow(_stmt, "recurrenceDays")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfColumnsJson: Int = getColumnIndexOrThrow(_stmt, "columnsJson")
        val _columnIndexOfTargetQuantity: Int = getColumnIndexOrThrow(_stmt, "targetQuantity")
        val _columnIndexOfPointsValue: Int = getColumnIndexOrThrow(_stmt, "pointsValue")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfRemindersJson: Int = getColumnIndexOrThrow(_stmt, "remindersJson")
        val _columnIndexOfTimersJson: Int = getColumnIndexOrThrow(_stmt, "timersJson")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Task> = mutableListOf()
        // step returns false after the last row, so an empty table yields an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpCategory: HabitCategory
          // An unrecognised stored category throws IllegalArgumentException here, which fails the
          // whole query; for a Flow the exception reaches its collector.
          _tmpCategory = __HabitCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpRecurrence: Recurrence
          _tmpRecurrence = __Recurrence_stringToEnum(_stmt.getText(_columnIndexOfRecurrence))
          val _tmpRecurrenceDays: String
          _tmpRecurrenceDays = _stmt.getText(_columnIndexOfRecurrenceDays)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpColumnsJson: String
          _tmpColumnsJson = _stmt.getText(_columnIndexOfColumnsJson)
          val _tmpTargetQuantity: Int
          // Narrowing to Int keeps only the low 32 bits, so a stored 4294967301 comes back as 5;
          // values written by this class always fit, since they started as Int.
          _tmpTargetQuantity = _stmt.getLong(_columnIndexOfTargetQuantity).toInt()
          val _tmpPointsValue: Int
          _tmpPointsValue = _stmt.getLong(_columnIndexOfPointsValue).toInt()
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          // Any nonzero value reads as true, so a stored 2 still counts as archived; only 0 means
          // active.
          _tmpIsArchived = _tmp != 0
          val _tmpRemindersJson: String
          _tmpRemindersJson = _stmt.getText(_columnIndexOfRemindersJson)
          val _tmpTimersJson: String
          _tmpTimersJson = _stmt.getText(_columnIndexOfTimersJson)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are positional, so they must follow the order of Task's constructor
          // parameters.
          _item = Task(_tmpId,_tmpDeviceId,_tmpTitle,_tmpColor,_tmpIconKey,_tmpCategory,_tmpRecurrence,_tmpRecurrenceDays,_tmpStartDate,_tmpEndDate,_tmpColumnsJson,_tmpTargetQuantity,_tmpPointsValue,_tmpIsArchived,_tmpRemindersJson,_tmpTimersJson,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a converter throws partway
        // through the rows.
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getAllActiveTasks without the archive filter, so archived and active tasks
   * are interleaved by updatedAt; archiving a task with a later now moves it to the top of this
   * list.
   */
  public override fun getAllTasks(): Flow<List<Task>> {
    val _sql: String = "SELECT * FROM tasks ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfRecurrence: Int = getColumnIndexOrThrow(_stmt, "recurrence")
        val _columnIndexOfRecurrenceDays: Int = getColumnIndexOrThrow(_stmt, "recurrenceDays")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfColumnsJson: Int = getColumnIndexOrThrow(_stmt, "columnsJson")
        val _columnIndexOfTargetQuantity: Int = getColumnIndexOrThrow(_stmt, "targetQuantity")
        val _columnIndexOfPointsValue: Int = getColumnIndexOrThrow(_stmt, "pointsValue")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfRemindersJson: Int = getColumnIndexOrThrow(_stmt, "remindersJson")
        val _columnIndexOfTimersJson: Int = getColumnIndexOrThrow(_stmt, "timersJson")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Task> = mutableListOf()
        // Each row is fully mapped before the next step, and the list keeps the order the ORDER BY
        // produced.
        while (_stmt.step()) {
          val _item: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpCategory: HabitCategory
          _tmpCategory = __HabitCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpRecurrence: Recurrence
          _tmpRecurrence = __Recurrence_stringToEnum(_stmt.getText(_columnIndexOfRecurrence))
          val _tmpRecurrenceDays: String
          _tmpRecurrenceDays = _stmt.getText(_columnIndexOfRecurrenceDays)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpColumnsJson: String
          _tmpColumnsJson = _stmt.getText(_columnIndexOfColumnsJson)
          val _tmpTargetQuantity: Int
          _tmpTargetQuantity = _stmt.getLong(_columnIndexOfTargetQuantity).toInt()
          val _tmpPointsValue: Int
          _tmpPointsValue = _stmt.getLong(_columnIndexOfPointsValue).toInt()
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp != 0
          val _tmpRemindersJson: String
          _tmpRemindersJson = _stmt.getText(_columnIndexOfRemindersJson)
          val _tmpTimersJson: String
          _tmpTimersJson = _stmt.getText(_columnIndexOfTimersJson)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = Task(_tmpId,_tmpDeviceId,_tmpTitle,_tmpColor,_tmpIconKey,_tmpCategory,_tmpRecurrence,_tmpRecurrenceDays,_tmpStartDate,_tmpEndDate,_tmpColumnsJson,_tmpTargetQuantity,_tmpPointsValue,_tmpIsArchived,_tmpRemindersJson,_tmpTimersJson,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read (read-only true, no transaction) that returns null when no row has this id.
   */
  public override suspend fun getTaskById(id: String): Task? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as a parameter, not spliced into the SQL text, so its characters are
        // compared literally.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfRecurrence: Int = getColumnIndexOrThrow(_stmt, "recurrence")
        val _columnIndexOfRecurrenceDays: Int = getColumnIndexOrThrow(_stmt, "recurrenceDays")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfColumnsJson: Int = getColumnIndexOrThrow(_stmt, "columnsJson")
        val _columnIndexOfTargetQuantity: Int = getColumnIndexOrThrow(_stmt, "targetQuantity")
        val _columnIndexOfPointsValue: Int = getColumnIndexOrThrow(_stmt, "pointsValue")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfRemindersJson: Int = getColumnIndexOrThrow(_stmt, "remindersJson")
        val _columnIndexOfTimersJson: Int = getColumnIndexOrThrow(_stmt, "timersJson")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Task?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpCategory: HabitCategory
          _tmpCategory = __HabitCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpRecurrence: Recurrence
          _tmpRecurrence = __Recurrence_stringToEnum(_stmt.getText(_columnIndexOfRecurrence))
          val _tmpRecurrenceDays: String
          _tmpRecurrenceDays = _stmt.getText(_columnIndexOfRecurrenceDays)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpColumnsJson: String
          _tmpColumnsJson = _stmt.getText(_columnIndexOfColumnsJson)
          val _tmpTargetQuantity: Int
          _tmpTargetQuantity = _stmt.getLong(_columnIndexOfTargetQuantity).toInt()
          val _tmpPointsValue: Int
          _tmpPointsValue = _stmt.getLong(_columnIndexOfPointsValue).toInt()
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp != 0
          val _tmpRemindersJson: String
          _tmpRemindersJson = _stmt.getText(_columnIndexOfRemindersJson)
          val _tmpTimersJson: String
          _tmpTimersJson = _stmt.getText(_columnIndexOfTimersJson)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result =
              Task(_tmpId,_tmpDeviceId,_tmpTitle,_tmpColor,_tmpIconKey,_tmpCategory,_tmpRecurrence,_tmpRecurrenceDays,_tmpStartDate,_tmpEndDate,_tmpColumnsJson,_tmpTargetQuantity,_tmpPointsValue,_tmpIsArchived,_tmpRemindersJson,_tmpTimersJson,_tmpUpdatedAt)
        } else {
          // No row matched, so the caller gets null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of getAllActiveTasks with no ORDER BY, so the list comes back in whatever
   * order SQLite returns and callers needing a particular order must sort it themselves.
   */
  public override suspend fun getAllActiveTasksOnce(): List<Task> {
    val _sql: String = "SELECT * FROM tasks WHERE isArchived = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfRecurrence: Int = getColumnIndexOrThrow(_stmt, "recurrence")
        val _columnIndexOfRecurrenceDays: Int = getColumnIndexOrThrow(_stmt, "recurrenceDays")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfColumnsJson: Int = getColumnIndexOrThrow(_stmt, "columnsJson")
        val _columnIndexOfTargetQuantity: Int = getColumnIndexOrThrow(_stmt, "targetQuantity")
        val _columnIndexOfPointsValue: Int = getColumnIndexOrThrow(_stmt, "pointsValue")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfRemindersJson: Int = getColumnIndexOrThrow(_stmt, "remindersJson")
        val _columnIndexOfTimersJson: Int = getColumnIndexOrThrow(_stmt, "timersJson")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Task> = mutableListOf()
        while (_stmt.step()) {
          val _item: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDeviceId: String
          _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpCategory: HabitCategory
          _tmpCategory = __HabitCategory_stringToEnum(_stmt.getText(_columnIndexOfCategory))
          val _tmpRecurrence: Recurrence
          _tmpRecurrence = __Recurrence_stringToEnum(_stmt.getText(_columnIndexOfRecurrence))
          val _tmpRecurrenceDays: String
          _tmpRecurrenceDays = _stmt.getText(_columnIndexOfRecurrenceDays)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpEndDate: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpColumnsJson: String
          _tmpColumnsJson = _stmt.getText(_columnIndexOfColumnsJson)
          val _tmpTargetQuantity: Int
          _tmpTargetQuantity = _stmt.getLong(_columnIndexOfTargetQuantity).toInt()
          val _tmpPointsValue: Int
          _tmpPointsValue = _stmt.getLong(_columnIndexOfPointsValue).toInt()
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp != 0
          val _tmpRemindersJson: String
          _tmpRemindersJson = _stmt.getText(_columnIndexOfRemindersJson)
          val _tmpTimersJson: String
          _tmpTimersJson = _stmt.getText(_columnIndexOfTimersJson)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = Task(_tmpId,_tmpDeviceId,_tmpTitle,_tmpColor,_tmpIconKey,_tmpCategory,_tmpRecurrence,_tmpRecurrenceDays,_tmpStartDate,_tmpEndDate,_tmpColumnsJson,_tmpTargetQuantity,_tmpPointsValue,_tmpIsArchived,_tmpRemindersJson,_tmpTimersJson,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the flag and stamps updatedAt in one statement inside a write transaction; an unknown id
   * updates zero rows without error, and a matched task then drops out of both active-task
   * queries.
   */
  public override suspend fun archiveTask(id: String, now: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE tasks SET isArchived = 1, updatedAt = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Binding follows the placeholders in the SQL: now fills slot 1 for updatedAt and id fills
      // slot 2 in the WHERE clause.
      _stmt.bindLong(_argIndex, now)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      // One step executes the UPDATE; it produces no rows, so the returned value is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the table in one write transaction; collectors of the Flow queries then receive an
   * empty list.
   */
  public override suspend fun deleteAllTasks(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM tasks"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The when is exhaustive over HabitCategory, so adding a constant stops compilation here until
   * it has a name; __HabitCategory_stringToEnum must gain the same name, or reading it back
   * throws.
   */
  private fun __HabitCategory_enumToString(_value: HabitCategory): String = when (_value) {
    HabitCategory.HEALTH -> "HEALTH"
    HabitCategory.MIND -> "MIND"
    HabitCategory.DISCIPLINE -> "DISCIPLINE"
    HabitCategory.CUSTOM -> "CUSTOM"
  }

  /**
   * Same rule as the category mapping: each Recurrence constant is stored under its own name, and
   * a new constant needs an entry here and in __Recurrence_stringToEnum.
   */
  private fun __Recurrence_enumToString(_value: Recurrence): String = when (_value) {
    Recurrence.DAILY -> "DAILY"
    Recurrence.WEEKLY -> "WEEKLY"
    Recurrence.MONTHLY -> "MONTHLY"
    Recurrence.CUSTOM -> "CUSTOM"
    Recurrence.INTERVAL -> "INTERVAL"
  }

  /**
   * Inverse of __HabitCategory_enumToString; matching is exact and case-sensitive, so stored text
   * such as health throws IllegalArgumentException instead of mapping to HEALTH.
   */
  private fun __HabitCategory_stringToEnum(_value: String): HabitCategory = when (_value) {
    "HEALTH" -> HabitCategory.HEALTH
    "MIND" -> HabitCategory.MIND
    "DISCIPLINE" -> HabitCategory.DISCIPLINE
    "CUSTOM" -> HabitCategory.CUSTOM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Inverse of __Recurrence_enumToString: the text INTERVAL maps to Recurrence.INTERVAL, and
   * anything outside the five listed names throws IllegalArgumentException.
   */
  private fun __Recurrence_stringToEnum(_value: String): Recurrence = when (_value) {
    "DAILY" -> Recurrence.DAILY
    "WEEKLY" -> Recurrence.WEEKLY
    "MONTHLY" -> Recurrence.MONTHLY
    "CUSTOM" -> Recurrence.CUSTOM
    "INTERVAL" -> Recurrence.INTERVAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because the enum columns are converted by the private functions above and every other
     * Task field is a String, Int, Long or Boolean bound directly, so no converter classes are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
