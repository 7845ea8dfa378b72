/*
 * The label a knowledge category chip shows: the category's Arabic title.
 */
package com.example.ui.screens

import com.example.domain.model.KnowledgeCategory

fun KnowledgeCategoryLabel(category: KnowledgeCategory): String = category.titleArabic
