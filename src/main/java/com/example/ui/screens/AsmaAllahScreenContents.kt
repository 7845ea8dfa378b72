/*
 * Keeps four fixed composable lambdas for a search field, a saved label and a share button. Each
 * is built once and held in a property, so callers always get the same instance. The
 * placeholder, icon and label have no receiver, so they fit any slot that takes a plain
 * composable, while the share content needs a RowScope. Text styles are read from MaterialTheme at
 * composition time, so they follow whichever theme wraps the caller.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Placeholder, icon and button contents shared by the names-of-Allah screen.
object AsmaAllahScreenContents {
  internal val searchPlaceholder: @Composable () -> Unit = {
      Text(
         text = "ابحث بالاسم أو المعنى...",
         style = MaterialTheme.typography.bodyMedium
      )
   }
   /**
    * Unlike the button icons, this icon gives an Arabic contentDescription, so accessibility
    * services have text to read for it.
    */
   internal val searchIcon: @Composable () -> Unit = {
      Icon(
         imageVector = Icons.Rounded.Search,
         contentDescription = "بحث"
      )
   }
   internal val savedLabel: @Composable () -> Unit = {
      Text(
         text = "المحفوظة",
         style = MaterialTheme.typography.labelMedium
      )
   }
   /**
    * Uses the same null-description icon and 8 dp gap as the settings share button, with a
    * labelLarge label.
    */
   internal val shareCardButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
         imageVector = Icons.Rounded.Share,
         contentDescription = null,
         modifier = Modifier.size(18.dp)
      )
      Spacer(
         modifier = Modifier.width(8.dp)
      )
      Text(
         text = "تصميم بطاقة دعوية ومشاركتها",
         style = MaterialTheme.typography.labelLarge
      )
   }
}
