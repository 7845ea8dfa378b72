/*
 * One Arabic knowledge item with title, body, source, category and reflection tip; narrator and
 * grade are nullable.
 */
package com.example.domain.model

data class KnowledgeEntry(
    val id: String,
    val titleArabic: String,
    val bodyArabic: String,
    val narratorArabic: String?,
    val sourceArabic: String,
    val grade: HadithGrade?,
    val category: KnowledgeCategory,
    val reflectionTipArabic: String
)
