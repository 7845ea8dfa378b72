/*
 * Knowledge topics, each with an Arabic title; ALL sits alongside the specific topics.
 */
package com.example.domain.model

enum class KnowledgeCategory(val titleArabic: String) {
    ALL("الكل"),
    HADITH("الأحاديث النبوية"),
    MANNERS("الآداب والأخلاق"),
    AQIDAH("اليقين والتزكية"),
    SEERAH("السيرة والهدي")
}
