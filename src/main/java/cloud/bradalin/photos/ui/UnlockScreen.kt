/*
 * Renders the sign-in form and turns its typed text into calls on the callbacks it is given,
 * keeping no result of its own. The username, password, show-password flag, recovery toggle and
 * phrase live in local remembered state, and each button reads them when tapped. Login and
 * register share one enablement rule built from busy and the two credential fields, and recovery
 * adds a non-blank phrase on top of it. Errors come in from the caller and leave through
 * onDismissError, so the screen never clears an error by itself.
 */
package cloud.bradalin.photos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import cloud.bradalin.photos.R

/**
 * Sign-in screen: username and password for login or registration, the recovery-phrase fields
 * (shown when [recoveryRequired] or toggled by the user), the entry to pair this device with an
 * existing one, and the last error.
 */
@Composable
fun UnlockScreen(
    busy: Boolean,
    error: String?,
    recoveryRequired: Boolean,
    onLogin: (username: String, password: CharArray) -> Unit,
    onRegister: (username: String, password: CharArray) -> Unit,
    onRecover: (username: String, password: CharArray, recoveryPhrase: String) -> Unit,
    onPairNewDevice: () -> Unit,
    onDismissError: () -> Unit,
) {
    // Every label and button content slot comes from this one object, and each is passed unchanged
    // into a component below.
    val labels = ComposableSingletonsUnlockScreen
    // These values start empty each time the screen enters composition, and the password stays a
    // String until a button converts it.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    var showRecovery by remember { mutableStateOf(false) }
    var phrase by remember { mutableStateOf("") }
    // Shared gate for login and register. For example, username "  " with password "x" stays
    // disabled because a blank username fails isNotBlank, while a password of a single space
    // counts as non-empty.
    val canSubmit = !busy && username.isNotBlank() && password.isNotEmpty()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Spacing.xl),
        verticalArrangement = Arrangement.spacedBy(Spacing.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        Text(stringResource(R.string.unlock_tagline), style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = labels.usernameLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = labels.passwordLabel,
            singleLine = true,
            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { showPassword = !showPassword }) {
                    // The icon shows what a tap will do: VisibilityOff while the password is
                    // visible, Visibility while it is masked, each with a matching description.
                    Icon(
                        imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = stringResource(
                            if (showPassword) R.string.unlock_hide_password else R.string.unlock_show_password,
                        ),
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Each tap hands over a fresh CharArray of the typed password.
        Button(
            onClick = { onLogin(username.trim(), password.toCharArray()) },
            enabled = canSubmit,
            modifier = Modifier.fillMaxWidth(),
            content = labels.loginText,
        )
        // Register takes the same inputs and the same enablement as login, and only the callback
        // it calls differs.
        OutlinedButton(
            onClick = { onRegister(username.trim(), password.toCharArray()) },
            enabled = canSubmit,
            modifier = Modifier.fillMaxWidth(),
            content = labels.registerText,
        )
        // The toggle only flips local visibility. It has no visible effect while recoveryRequired
        // is true, since either flag shows the fields.
        TextButton(onClick = { showRecovery = !showRecovery }, content = labels.recoverToggleText)
        if (recoveryRequired || showRecovery) {
            OutlinedTextField(
                value = phrase,
                onValueChange = { phrase = it },
                label = labels.recoveryPhraseLabel,
                supportingText = labels.recoveryHintText,
                modifier = Modifier.fillMaxWidth(),
            )
            // Recovery needs everything login needs plus a non-blank phrase. The phrase is trimmed
            // like the username, while the password is sent untrimmed.
            Button(
                onClick = { onRecover(username.trim(), password.toCharArray(), phrase.trim()) },
                enabled = canSubmit && phrase.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                content = labels.recoverActionText,
            )
        }
        // Pairing depends only on busy and reads none of the typed fields, so it stays reachable
        // when they are empty.
        TextButton(onClick = onPairNewDevice, enabled = !busy, content = labels.pairingOpenToggleText)
        // The banner appears whenever the caller passes a non-null error, regardless of busy.
        if (error != null) {
            ErrorBanner(message = error, onDismiss = onDismissError)
        }
    }
}
