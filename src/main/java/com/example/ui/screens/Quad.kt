/*
 * Private value type grouping radius, index, count and speedDir, with data-class equality.
 */
package com.example.ui.screens

private data class Quad(val radius: Float, val index: Int, val count: Int, val speedDir: Float)
