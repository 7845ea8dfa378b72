/*
 * Adapts a per-item grid span function to index-based lookup. The grid scope is passed through
 * unchanged, and the index is replaced by items[i].
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

@Suppress("FunctionName", "UnusedVariable")
internal class JumpToAyahSpanLookup(
    private val span: (LazyGridItemSpanScope, Int) -> GridItemSpan,
    private val items: List<Int>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, items[i])
}
