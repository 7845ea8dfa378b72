/*
 * Binds NoorViewModel.selectCity to a receiver as a (String) -> Unit, forwarding the city
 * unchanged, with java/lang/String named as the single parameter in the signature.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectCityRef(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    NoorViewModel::class.java,
    "selectCity",
    "selectCity(Ljava/lang/String;)V",
    0,
), Function1<String, Unit> {
    override operator fun invoke(city: String) {
        (receiver as NoorViewModel).selectCity(city)
    }
}
