/*
 * Implements EntryDao on Room's connection API. Writes go through two prepared-statement adapters
 * that share one binding routine. Point reads run as suspending read-only work, and list queries
 * are Flows that rerun whenever the entries table is invalidated. Binding order and column reading
 * must match the entries table and the Entry constructor order. Every statement is closed in a
 * finally block, so an exception while binding or stepping does not leave it open.
 */
package com.selvavo.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.selvavo.data.model.CompletionState
import com.selvavo.data.model.Entry

import kotlinx.coroutines.flow.Flow

/**
 * Written the way Room 2.7's generator writes a DAO (its annotation processor does not run in this
 * build), like TaskDao_Impl.
 */
public class EntryDao_Impl(
  private val __db: RoomDatabase,
) : EntryDao {
  /**
   * With INSERT OR REPLACE, an entry whose (taskId, date) pair already exists replaces the old
   * row, so saving a day's entry twice leaves one row.
   */
  private val __insertAdapterOfEntry: EntityInsertAdapter<Entry> = object : EntityInsertAdapter<Entry>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `entries` (`taskId`,`date`,`valuesJson`,`completionState`,`photoPath`,`updatedAt`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Entry) = __bindEntry(statement, entity)
  }

  /**
   * UPDATE OR ABORT matches on the key. If no row has that (taskId, date), no row changes and
   * nothing is inserted.
   */
  private val __updateAdapterOfEntry: EntityDeleteOrUpdateAdapter<Entry> = object : EntityDeleteOrUpdateAdapter<Entry>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `entries` SET `taskId` = ?,`date` = ?,`valuesJson` = ?,`completionState` = ?,`photoPath` = ?,`updatedAt` = ? WHERE `taskId` = ? AND `date` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Entry) {
      // The SET binds take 1 to 6 as in the insert; the WHERE key follows.
      __bindEntry(statement, entity)
      // Keys 7 and 8 come from the same entity as the SET values, so an update rewrites every
      // other column but never moves the row to a different key.
      statement.bindText(7, entity.taskId)
      statement.bindText(8, entity.date)
    }
  }

  /**
   * true, false means read-only and without a transaction. firstOrNull gives null when no row
   * matches, and the primary key allows at most one match.
   */
  public override suspend fun getEntry(taskId: String, date: String): Entry? =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM entries WHERE taskId = ? AND date = ?")
    try {
      _stmt.bindText(1, taskId)
      _stmt.bindText(2, date)
      __readEntries(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs as a write inside a transaction, so the Flows observing entries re-run afterwards.
   */
  public override suspend fun insertEntry(entry: Entry): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfEntry.insert(_connection, entry)
  }

  public override suspend fun updateEntry(entry: Entry): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfEntry.handle(_connection, entry)
  }

  public override fun getEntriesForDate(date: String): Flow<List<Entry>> =
      __query("SELECT * FROM entries WHERE date = ?", date)

  public override fun getEntriesInRange(startDate: String, endDate: String): Flow<List<Entry>> =
      __query("SELECT * FROM entries WHERE date BETWEEN ? AND ? ORDER BY date", startDate, endDate)

  public override fun getEntriesWithPhotos(): Flow<List<Entry>> =
      __query("SELECT * FROM entries WHERE photoPath IS NOT NULL AND photoPath != '' ORDER BY date")

  /**
   * Reads column 0 directly because the query selects only date. DISTINCT returns a day once even
   * when several tasks were completed on it.
   */
  public override fun getCompletedDates(): Flow<List<String>> = createFlow(__db, false, arrayOf("entries")) {
      _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT DISTINCT date FROM entries WHERE completionState = 'COMPLETED'")
    try {
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) _result.add(_stmt.getText(0))
      _result
    } finally {
      _stmt.close()
    }
  }

  /** A Flow that re-runs the query whenever `entries` is written; args bind in order. */
  private fun __query(_sql: String, vararg args: String): Flow<List<Entry>> =
      createFlow(__db, false, arrayOf("entries")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Placeholders are 1-based: in the range query startDate binds to 1 and endDate to 2, and a
      // query with no arguments binds nothing.
      args.forEachIndexed { _index, _arg -> _stmt.bindText(_index + 1, _arg) }
      __readEntries(_stmt)
    } finally {
      _stmt.close()
    }
  }

  /** Binds the six columns at 1..6 in the order of the insert's column list. */
  private fun __bindEntry(statement: SQLiteStatement, entity: Entry) {
    statement.bindText(1, entity.taskId)
    statement.bindText(2, entity.date)
    statement.bindText(3, entity.valuesJson)
    // Stored as the enum constant's name, which __readEntries parses back with valueOf.
    statement.bindText(4, entity.completionState.name)
    val _tmpPhotoPath: String? = entity.photoPath
    // A null photoPath is bound as SQL NULL. getEntriesWithPhotos leaves out those rows along with
    // empty strings.
    if (_tmpPhotoPath == null) statement.bindNull(5) else statement.bindText(5, _tmpPhotoPath)
    statement.bindLong(6, entity.updatedAt)
  }

  private fun __readEntries(_stmt: SQLiteStatement): List<Entry> {
    // Indices are looked up by name once before stepping, so the SELECT * column order need not
    // match. A missing column throws here.
    val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
    val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
    val _columnIndexOfValuesJson: Int = getColumnIndexOrThrow(_stmt, "valuesJson")
    val _columnIndexOfCompletionState: Int = getColumnIndexOrThrow(_stmt, "completionState")
    val _columnIndexOfPhotoPath: Int = getColumnIndexOrThrow(_stmt, "photoPath")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: MutableList<Entry> = mutableListOf()
    while (_stmt.step()) {
      // Arguments follow Entry's constructor order. valueOf throws if a stored state name matches
      // no CompletionState constant, and photoPath is null only when the column is SQL NULL.
      _result.add(Entry(
        _stmt.getText(_columnIndexOfTaskId),
        _stmt.getText(_columnIndexOfDate),
        _stmt.getText(_columnIndexOfValuesJson),
        CompletionState.valueOf(_stmt.getText(_columnIndexOfCompletionState)),
        if (_stmt.isNull(_columnIndexOfPhotoPath)) null else _stmt.getText(_columnIndexOfPhotoPath),
        _stmt.getLong(_columnIndexOfUpdatedAt),
      ))
    }
    return _result
  }
}
