/*
 * Tree of parsed JSON values; numbers are always held as Double, and Null is one shared object.
 */
package com.example.data.backup

internal sealed interface BackupJsonValue {
    data class Obj(val fields: Map<String, BackupJsonValue>) : BackupJsonValue
    data class Arr(val items: List<BackupJsonValue>) : BackupJsonValue
    data class Str(val value: String) : BackupJsonValue
    data class Num(val value: Double) : BackupJsonValue
    data class Bool(val value: Boolean) : BackupJsonValue
    data object Null : BackupJsonValue
}
