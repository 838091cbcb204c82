package cloud.bradalin.photos

import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.os.CancellationSignal
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import cloud.bradalin.photos.auth.VaultDecryptContext
import cloud.bradalin.photos.ui.AppViewModel
import cloud.bradalin.photos.ui.BradalinTokens
import cloud.bradalin.photos.ui.PhotosApp
import cloud.bradalin.photos.vault.VaultKeyInvalidated
import kotlinx.coroutines.flow.update

/**
 * The launcher activity: shows [PhotosApp] in the app theme (the [BradalinTokens] colour schemes
 * and the Sora font) and answers the two biometric requests with the platform prompt.
 */
class MainActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(
                colorScheme = if (isSystemInDarkTheme()) BradalinTokens.DarkScheme else BradalinTokens.LightScheme,
                typography = soraTypography,
            ) {
                Surface {
                    PhotosApp(
                        viewModel = viewModel,
                        onRequestBiometricUnlock = ::unlockVaultWithBiometric,
                        onRequestPairingBiometricUnlock = ::unlockPairingWithBiometric,
                    )
                }
            }
        }
    }

    /** Opens the PIN vault's biometric envelope and hands the vault key to the view model. */
    private fun unlockVaultWithBiometric() = showingInvalidatedKey {
        val keys = viewModel.vaultKeys
        val context = keys.biometricDecryptContext() ?: return@showingInvalidatedKey
        authenticate(context) { viewModel.onVaultUnlockedWithBiometric(keys.unlockWithBiometric(it)) }
    }

    /** Opens the master-key vault and hands the account master key to the view model. */
    private fun unlockPairingWithBiometric() = showingInvalidatedKey {
        val vault = viewModel.pairingVault
        val context = vault.decryptContext() ?: return@showingInvalidatedKey
        authenticate(context) { viewModel.onPairingUnlockedWithBiometric(vault.open(it)) }
    }

    /** A keystore key that no longer works shows in the error banner instead of ending the app. */
    private fun showingInvalidatedKey(entry: () -> Unit) = try {
        entry()
    } catch (e: Exception) {
        if (e !is VaultKeyInvalidated && e !is KeyPermanentlyInvalidatedException) throw e
        viewModel._state.update { it.copy(error = viewModel.humanize(VaultKeyInvalidated())) }
    }

    /**
     * Shows the prompt over [context]'s cipher; on success [onSuccess] gets the authenticated
     * cipher with the ciphertext. Cancel and failures leave everything as it was.
     */
    private fun authenticate(context: VaultDecryptContext, onSuccess: (VaultDecryptContext) -> Unit) {
        val prompt = BiometricPrompt.Builder(this)
            .setTitle(getString(R.string.vault_biometric_prompt_title))
            .setSubtitle(getString(R.string.vault_biometric_prompt_subtitle))
            .setNegativeButton(getString(R.string.action_cancel), mainExecutor) { _, _ -> }
            .build()
        prompt.authenticate(
            BiometricPrompt.CryptoObject(context.cipher),
            CancellationSignal(),
            mainExecutor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    val cipher = result.cryptoObject?.cipher ?: context.cipher
                    onSuccess(VaultDecryptContext(cipher, context.ciphertext))
                }
            },
        )
    }

    private companion object {
        /** Material's type scale with every style set in Sora. */
        val soraTypography: Typography = Typography().run {
            fun TextStyle.sora() = copy(fontFamily = BradalinTokens.SoraFontFamily)
            Typography(
                displayLarge = displayLarge.sora(),
                displayMedium = displayMedium.sora(),
                displaySmall = displaySmall.sora(),
                headlineLarge = headlineLarge.sora(),
                headlineMedium = headlineMedium.sora(),
                headlineSmall = headlineSmall.sora(),
                titleLarge = titleLarge.sora(),
                titleMedium = titleMedium.sora(),
                titleSmall = titleSmall.sora(),
                bodyLarge = bodyLarge.sora(),
                bodyMedium = bodyMedium.sora(),
                bodySmall = bodySmall.sora(),
                labelLarge = labelLarge.sora(),
                labelMedium = labelMedium.sora(),
                labelSmall = labelSmall.sora(),
            )
        }
    }
}
