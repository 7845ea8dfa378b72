/*
 * Gives Context one shared preferences DataStore, created lazily by the delegate and backed by the
 * noor_preferences file.
 */
package com.example.data.local

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.noorDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "noor_preferences"
)
