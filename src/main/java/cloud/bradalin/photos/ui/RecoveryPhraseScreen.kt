/*
 * Displays a recovery phrase and blocks progress until the user ticks a confirmation. The only
 * state is the saved flag: tapping the confirmation row flips it, and the continue button reads it
 * for its enabled state. The phrase sits in a selectable, outlined box so it can be copied. The
 * screen does not keep the phrase beyond showing it and only reports continue through the
 * callback.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import cloud.bradalin.photos.R

/**
 * Shows the one-time recovery phrase after registration. Continue stays disabled until the user
 * confirms the phrase was saved; it then reports [onContinue].
 */
@Composable
fun RecoveryPhraseScreen(phrase: String, onContinue: () -> Unit) {
    // Held with remember rather than a saveable state, so the tick resets to false if this screen
    // is recreated.
    var saved by remember { mutableStateOf(false) }
    // The spaced arrangement with vertical centering keeps the whole group centered, with equal md
    // gaps between items.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.xl),
        verticalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.recovery_phrase_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.recovery_phrase_explain), style = MaterialTheme.typography.bodyMedium)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(Radius.sm),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            // Selectable so the phrase can be copied.
            SelectionContainer {
                Text(phrase, modifier = Modifier.padding(Spacing.md), style = MaterialTheme.typography.titleMedium)
            }
        }
        // Making the whole row toggleable lets a tap on the label tick the box. It also gives
        // accessibility services one checkbox element.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(value = saved, role = Role.Checkbox, onValueChange = { saved = it }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The click handler is null because the row already handles toggling, which avoids two
            // competing click targets.
            Checkbox(checked = saved, onCheckedChange = null)
            Text(stringResource(R.string.recovery_phrase_confirm), modifier = Modifier.padding(start = Spacing.sm))
        }
        // Continue is enabled only while the box is ticked. Unticking it disables the button
        // again.
        Button(
            onClick = onContinue,
            enabled = saved,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsPhraseScreen.phraseContinueLambda,
        )
    }
}
