/*
 * Builds the prayer schedule for a given instant from saved preferences, using either a
 * GPS-derived location or a curated city, and passes the chosen location, method and timestamp to
 * the calculator.
 */
package com.example.ui.viewmodel

import com.example.data.local.CuratedIslamicRepository
import com.example.data.local.UserPreferencesState
import com.example.domain.engine.PrayerTimeCalculator
import com.example.domain.model.CityLocation
import com.example.domain.model.PrayerSchedule
import java.util.TimeZone

class PrayerScheduleForPreferences {
    suspend operator fun invoke(
        state: UserPreferencesState,
        currentTimestamp: Long,
    ): PrayerSchedule {
        // An unknown selectedCityId falls back to the first curated city; first() throws if the
        // list is empty.
        val currentCity =
            CuratedIslamicRepository.cities.find {
                it.id == state.selectedCityId
            } ?: CuratedIslamicRepository.cities.first()

        // GPS is used only when the flag is on and both coordinates are present; the generated
        // location takes the device's default time zone.
        val activeLocation =
            if (state.useGpsCoordinates && state.gpsLatitude != null && state.gpsLongitude != null) {
                CityLocation(
                    id = "gps",
                    nameArabic = "موقعك الحالي",
                    countryArabic = "تحديد جغرافي تلقائي",
                    latitude = state.gpsLatitude,
                    longitude = state.gpsLongitude,
                    timeZoneId = TimeZone.getDefault().id,
                )
            } else {
                currentCity
            }

        return PrayerTimeCalculator.computeSchedule(
            city = activeLocation,
            method = state.calculationMethod,
            isGpsOn = state.useGpsCoordinates && state.gpsLatitude != null,
            timestamp = currentTimestamp,
        )
    }
}
