/*
 * Maps every item to null, ignoring the argument it is given.
 */
package com.example.ui.screens

private object TasbihCategoryNullLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
