/*
 * Binds NoorViewModel.selectCity to a receiver as a (String) -> Unit, forwarding the city
 * id unchanged.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel

internal class SelectCityRef(
    private val viewModel: NoorViewModel,
) : Function1<String, Unit> {
    override operator fun invoke(city: String) {
        viewModel.selectCity(city)
    }
}
