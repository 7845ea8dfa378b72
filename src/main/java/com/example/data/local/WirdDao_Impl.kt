/*
 * Implements the wird-completion DAO on a RoomDatabase with directly prepared SQLite statements.
 * Both writes run in a write transaction through performSuspending: the insert uses a reused
 * adapter, and the delete matches both date and habit. The two observers use createFlow on the
 * daily_wird_completions table, so every write to that table re-runs their query and emits a new
 * value.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["LocalVariableName", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "RedundantSuppression", "RedundantUnitReturnType", "RemoveRedundantQualifierName", "StructuralWrapper", "UnnecessaryColumnIndices", "UnnecessarySafeCall", "UnnecessaryVariable", "UnnecessaryVariable", "UNCHECKED_CAST"])
class WirdDao_Impl(
  __db: RoomDatabase,
) : WirdDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDailyWirdCompletionEntity: EntityInsertAdapter<DailyWirdCompletionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDailyWirdCompletionEntity = object : EntityInsertAdapter<DailyWirdCompletionEntity>() {
      // The column order here fixes the bind positions below: dateKey is 1, habitId is 2 and
      // completedAtMillis is 3.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `daily_wird_completions` (`dateKey`,`habitId`,`completedAtMillis`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DailyWirdCompletionEntity) {
        statement.bindText(1, entity.dateKey)
        statement.bindText(2, entity.habitId)
        statement.bindLong(3, entity.completedAtMillis)
      }
    }
  }

  public override suspend fun markCompleted(item: DailyWirdCompletionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyWirdCompletionEntity.insert(_connection, item)
  }

  public override fun observeCompletedHabitIds(dateKey: String): Flow<List<String>> {
    val _sql: String = "SELECT habitId FROM daily_wird_completions WHERE dateKey = ?"
    // The false argument means the query runs without a transaction. The flow re-queries whenever
    // the listed table changes, preparing and closing a new statement each time.
    return createFlow(__db, false, arrayOf("daily_wird_completions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dateKey)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is habitId, the only selected column. An empty list is emitted when nothing
          // is completed on that date.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActiveDaysCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(DISTINCT dateKey) FROM daily_wird_completions"
    return createFlow(__db, false, arrayOf("daily_wird_completions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT always yields one row, with 0 on an empty table, so the else branch only guards
        // against a missing row. For example, completions on two dates with three habits each give
        // 2.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun unmarkCompleted(dateKey: String, habitId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM daily_wird_completions WHERE dateKey = ? AND habitId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, dateKey)
      _argIndex = 2
      _stmt.bindText(_argIndex, habitId)
      // Removes only the row that matches both dateKey and habitId. Other habits on that date
      // stay, and a missing row is a no-op.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
