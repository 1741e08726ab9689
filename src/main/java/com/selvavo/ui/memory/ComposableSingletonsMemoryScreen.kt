/*
 * Holds one shared composable lambda per fixed piece of the memory screen's UI: icons, button
 * labels and dialog titles. None of them takes outside data. Each lambda follows the same steps.
 * It asks the composer whether it must run, skips its group if not, opens a trace event when
 * tracing is on, emits its widgets through the private Composer.content helper, and closes the
 * trace. Function2 lambdas take a composer and change flags. Function3 lambdas also take an unused
 * RowScope receiver, so they can be passed where button content is expected.
 */
package com.selvavo.ui.memory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvavo.ui.composableAs

/**
 * The suppression covers the plain casts of each lambda to its function type. The opt-in allows
 * the internal runtime calls used to build and trace these lambdas.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(InternalComposeApi::class)
internal object ComposableSingletonsMemoryScreen {
  /**
   * The first argument is the lambda's key, and the same number is passed to traceEventStart
   * below. The second argument leaves the lambda untracked.
   */
  internal val exportIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
    654922766, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C224@9385L11,221@9200L234:MemoryScreen.kt#8rbdpq")
      // The check runs the body unless the flags mark it as unchanged. For example, p2 = 2 gives 2
      // != 2, which is false, so the body is skipped. p2 = 0, which Composer.content passes, gives
      // true, so the body runs.
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      // The trace event opens only while a trace is recording. The string names this lambda so the
      // event can be matched in the trace.
      if (isTraceInProgress()) {
         traceEventStart(654922766, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.exportIcon.<anonymous> (MemoryScreen.kt:221)")
      }
      // The body runs inside the group already opened for this lambda, with flags 0, so nothing
      // inside is assumed unchanged.
      p1.content {
      // The text argument is the icon's content description. The tint reads the theme's primary
      // colour each time this composes, so it follows theme changes.
      Icon(
         Icons.Filled.Movie,
         "Export Time-Lapse",
         tint = MaterialTheme.colorScheme.primary,
      )
      }
      // This closes the event opened by the matching traceEventStart above, under the same tracing
      // check.
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * Uses a fixed 48 dp size and white tint, independent of the theme.
   */
  internal val playIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1533416234, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C362@16509L89:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(-1533416234, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.playIcon.<anonymous> (MemoryScreen.kt:362)")
      }
      p1.content {
      // Size and colour are passed positionally, after the modifier slot.
      Icon(
         Icons.Filled.PlayArrow,
         "Play",
         Modifier.size(48.dp), Color.White,
      )
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * Keeps Icon's default size and tint, and only the description is set.
   */
  internal val prevIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1109329158, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C401@18548L39:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1109329158, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.prevIcon.<anonymous> (MemoryScreen.kt:401)")
      }
      // The text argument is the content description for this icon.
      p1.content {
      Icon(
         Icons.Filled.SkipPrevious,
         "Prev",
      )
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * Mirrors prevIcon with the skip-forward glyph and its own key.
   */
  internal val nextIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1668356926, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C413@19358L35:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1668356926, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.nextIcon.<anonymous> (MemoryScreen.kt:413)")
      }
      p1.content {
      Icon(
         Icons.Filled.SkipNext,
         "Next",
      )
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * The RowScope receiver p1 is never read. The composer and flags arrive as p2 and p3.
   */
  internal val exportButtonContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    1996478929, false) lambda@{ p1: RowScope, p2: Composer, p3: Int ->
      sourceInformation(p2, "C429@20054L30,430@20109L28,431@20162L30:MemoryScreen.kt#8rbdpq")
      // The mask 17 keeps bits 0 and 4, and the body is skipped only when exactly bit 4 remains.
      // For example, p3 = 16 gives 16 != 16, which is false, so it skips. p3 = 17 gives true, so
      // it runs.
      if (!p2.shouldExecute(p3 and 17 != 16, p3 and 1)) {
         p2.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1996478929, p3, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.exportButtonContent.<anonymous> (MemoryScreen.kt:429)")
      }
      p2.content {
      Icon(
         Icons.Filled.Movie,
         null,
      )
      // An 8 dp gap separates the icon from the label. The icon's description is null because the
      // text beside it labels the button.
      Spacer(Modifier.width(8.dp))
      Text(
         "Export MP4 Time-Lapse…",
      )
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   }.composableAs<Function3<RowScope, Composer, Int, Unit>>()

  /**
   * Label-only row content that emits a single Text.
   */
  internal val cancelButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    718289319, false) lambda@{ p1: RowScope, p2: Composer, p3: Int ->
      sourceInformation(p2, "C628@30802L14:MemoryScreen.kt#8rbdpq")
      if (!p2.shouldExecute(p3 and 17 != 16, p3 and 1)) {
         p2.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(718289319, p3, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.cancelButtonText.<anonymous> (MemoryScreen.kt:628)")
      }
      p2.content {
      Text("Cancel")
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   }.composableAs<Function3<RowScope, Composer, Int, Unit>>()

  /**
   * A dialog title with no receiver, so it uses the two-bit Function2 flag check.
   */
  internal val exportDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -247504724, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C478@22536L61:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(-247504724, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.exportDialogTitle.<anonymous> (MemoryScreen.kt:478)")
      }
      // Title text; the bold weight is the only style set here. Every other argument keeps the
      // Text defaults.
      p1.content {
      Text(
         "Export Time-Lapse Video",
         fontWeight = FontWeight.Bold,
      )
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * Row content with a single fixed label, using the same flag mask as the other RowScope lambdas.
   */
  internal val allButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    1087620640, false) lambda@{ p1: RowScope, p2: Composer, p3: Int ->
      sourceInformation(p2, "C548@26438L11:MemoryScreen.kt#8rbdpq")
      if (!p2.shouldExecute(p3 and 17 != 16, p3 and 1)) {
         p2.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1087620640, p3, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.allButtonText.<anonymous> (MemoryScreen.kt:548)")
      }
      p2.content {
      Text("All")
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   }.composableAs<Function3<RowScope, Composer, Int, Unit>>()

  /**
   * Same shape as allButtonText, with a different key and label.
   */
  internal val noneButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    1342186903, false) lambda@{ p1: RowScope, p2: Composer, p3: Int ->
      sourceInformation(p2, "C551@26603L12:MemoryScreen.kt#8rbdpq")
      if (!p2.shouldExecute(p3 and 17 != 16, p3 and 1)) {
         p2.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1342186903, p3, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.noneButtonText.<anonymous> (MemoryScreen.kt:551)")
      }
      p2.content {
      Text("None")
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   }.composableAs<Function3<RowScope, Composer, Int, Unit>>()

  /**
   * Emits no widgets. Between the flag check and the trace calls, the body does nothing, so it
   * composes to an empty slot.
   */
  internal val emptyConfirmButton: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1598288593, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1598288593, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.emptyConfirmButton.<anonymous> (MemoryScreen.kt:659)")
      }
      // With no content, the end event follows the start event directly.
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * A plain title text with no styling, unlike exportDialogTitle.
   */
  internal val encodingDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
    729277397, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C637@31037L28:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(729277397, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.encodingDialogTitle.<anonymous> (MemoryScreen.kt:637)")
      }
      p1.content {
      Text("Encoding Time-Lapse…")
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * Another unstyled title, following the same skip, trace and content steps.
   */
  internal val previewDialogTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1966317197, false) lambda@{ p1: Composer, p2: Int ->
      sourceInformation(p1, "C667@32259L21:MemoryScreen.kt#8rbdpq")
      if (!p1.shouldExecute(p2 and 3 != 2, p2 and 1)) {
         p1.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(1966317197, p2, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.previewDialogTitle.<anonymous> (MemoryScreen.kt:667)")
      }
      p1.content {
      Text("Photo Preview")
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   } as Function2<Composer, Int, Unit>

  /**
   * Row content for a dismiss-style button that shows one label.
   */
  internal val closeButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1586162444, false) lambda@{ p1: RowScope, p2: Composer, p3: Int ->
      sourceInformation(p2, "C683@33012L13:MemoryScreen.kt#8rbdpq")
      // The same mask as the other RowScope lambdas: only the force bit and bit 4 decide whether
      // the body runs.
      if (!p2.shouldExecute(p3 and 17 != 16, p3 and 1)) {
         p2.skipToGroupEnd()
         return@lambda
      }
      if (isTraceInProgress()) {
         traceEventStart(-1586162444, p3, -1,
           "com.selvavo.ui.memory.ComposableSingletonsMemoryScreen.closeButtonText.<anonymous> (MemoryScreen.kt:683)")
      }
      p2.content {
      Text("Close")
      }
      if (isTraceInProgress()) {
         traceEventEnd()
      }
   }.composableAs<Function3<RowScope, Composer, Int, Unit>>()
}

/**
 * Runs [content] with this composer, inside the group the caller opened: the compiled form of a
 * composable lambda takes the composer and its change flags (0: nothing known to be unchanged).
 */
@Suppress("UNCHECKED_CAST")
private fun Composer.content(content: @Composable () -> Unit) = (content as Function2<Composer, Int, Unit>)(this, 0)
