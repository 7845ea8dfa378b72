/*
 * Hadith authenticity grades, each carrying its Arabic label.
 */
package com.example.domain.model

enum class HadithGrade(val labelArabic: String) {
    MUTTAFAQ_ALAYH("متفق عليه"),
    SAHIH("صحيح"),
    HASAN("حسن")
}
