/*
 * Binds NoorViewModel.selectCity to a receiver as a (String) -> Unit, forwarding the city
 * id unchanged.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SelectCityRef(
    private val receiver: Any,
) : Function1<String, Unit> {
    override operator fun invoke(city: String) {
        (receiver as NoorViewModel).selectCity(city)
    }
}
