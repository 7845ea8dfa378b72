/*
 * Binds NoorViewModel.saveAyahReflectionToJournal to a receiver as a four-argument function.
 * Arguments are forwarded unchanged and in the declared order: String, Int, String, String,
 * matching the JVM signature passed to FunctionReferenceImpl.
 */
package com.example

import com.example.ui.viewmodel.NoorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SaveAyahReflectionRef(
    receiver: Any,
) : FunctionReferenceImpl(
    4,
    receiver,
    NoorViewModel::class.java,
    "saveAyahReflectionToJournal",
    "saveAyahReflectionToJournal(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)V",
    0,
), Function4<String, Int, String, String, Any?> {
    override operator fun invoke(
        surah: String,
        ayah: Int,
        reflection: String,
        translation: String,
    ) {
        (receiver as NoorViewModel).saveAyahReflectionToJournal(surah, ayah, reflection, translation)
    }
}
