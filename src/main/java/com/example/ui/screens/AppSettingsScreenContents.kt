/*
 * Holds fixed composable lambdas for button contents and a list-end spacer. Each one is built once
 * as a property, so every caller gets the same instance. Three of them lay out an 18 dp icon, an
 * 8 dp gap and an Arabic label in a Row. The three social-link contents show only a single-line
 * label. None of them reads state, so any caller can share them.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Button contents shared by the settings screen.
object AppSettingsScreenContents {
   /**
    * The icon's contentDescription is null, so accessibility services read only the label next to
    * it. The 8 dp spacer sets the gap inside the RowScope that the button provides. The bold
    * weight sets this label apart from the website and privacy labels, which use the default
    * weight.
    */
   internal val shareAppButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
         imageVector = Icons.Rounded.Share,
         contentDescription = null,
         modifier = Modifier.size(18.dp)
      )
      Spacer(
         modifier = Modifier.width(8.dp)
      )
      Text(
         text = "مشاركة رابط التطبيق والتنزيل",
         fontWeight = FontWeight.Bold
      )
   }
   /**
    * Uses the same icon, gap and label layout as the share content, with the Language icon and a
    * regular-weight label.
    */
   internal val websiteButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
         imageVector = Icons.Rounded.Language,
         contentDescription = null,
         modifier = Modifier.size(18.dp)
      )
      Spacer(
         modifier = Modifier.width(8.dp)
      )
      Text(
         text = "فتح الموقع الرسمي"
      )
   }
   /**
    * Uses the PrivacyTip icon. The label includes a /privacy path in parentheses, which the user
    * sees exactly as written.
    */
   internal val privacyButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
         imageVector = Icons.Rounded.PrivacyTip,
         contentDescription = null,
         modifier = Modifier.size(18.dp)
      )
      Spacer(
         modifier = Modifier.width(8.dp)
      )
      Text(
         text = "سياسة الخصوصية (/privacy)"
      )
   }
   /**
    * maxLines = 1 with Ellipsis keeps the label on one line and cuts it with an ellipsis when
    * space is short, instead of letting the button grow taller.
    */
   internal val instagramButtonContent: @Composable RowScope.() -> Unit = {
      Text(
         text = "إنستغرام",
         overflow = TextOverflow.Ellipsis,
         maxLines = 1
      )
   }
   /**
    * Follows the same single-line, ellipsis-cut rule as the Instagram content.
    */
   internal val youtubeButtonContent: @Composable RowScope.() -> Unit = {
      Text(
         text = "يوتيوب",
         overflow = TextOverflow.Ellipsis,
         maxLines = 1
      )
   }
   /**
    * Follows the same single-line, ellipsis-cut rule as the other social-link contents.
    */
   internal val telegramButtonContent: @Composable RowScope.() -> Unit = {
      Text(
         text = "تيليغرام",
         overflow = TextOverflow.Ellipsis,
         maxLines = 1
      )
   }
   /**
    * The LazyItemScope receiver means this is meant as an item of a lazy list.
    * navigationBarsPadding comes first, so the total height is the system navigation bar inset
    * plus a fixed 24 dp, which keeps the last item clear of the bar.
    */
   internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
      Spacer(
         modifier = Modifier.navigationBarsPadding().height(24.dp)
      )
   }
}
