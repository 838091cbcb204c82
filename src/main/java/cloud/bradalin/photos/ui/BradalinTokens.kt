/*
 * Gathers the app's fixed visual tokens in one place: named colors, a Material 3 light and dark
 * ColorScheme built from them, and a font family built from four bundled Sora font resources. The
 * colors are declared above the schemes that read them, because an object's properties are
 * initialized from top to bottom. Everything is an immutable val, so every screen that reads these
 * tokens gets the same instances.
 */
package cloud.bradalin.photos.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import cloud.bradalin.photos.R

/**
 * A singleton, so the schemes and font family are built once, on first access, and are then
 * shared.
 */
object BradalinTokens {
    /**
     * The base palette that both schemes draw their main and surface roles from.
     */
    val Indigo = Color(0xFF6366F1)
    val Indigo700 = Color(0xFF4338CA)
    val Indigo400 = Color(0xFF818CF8)
    val Indigo300 = Color(0xFFA5B4FC)
    val Ink = Color(0xFF1E1B4B)
    val Mist = Color(0xFFF8FAFC)
    val Paper = Color(0xFFFFFFFF)
    val Night = Color(0xFF0B1020)
    val NightDeep = Color(0xFF090D1A)
    val SoftLight = Color(0xFFF3F5FE)
    val SoftDark = Color(0xFF10162A)
    val SurfaceLight = Color(0xFFFFFFFF)
    val BorderLight = Color(0xFFD9DDF3)
    val TextSoftLight = Color(0xFF3B3A63)

    /**
     * Paired status colors, with one variant for each theme; the warning and danger pairs feed the
     * tertiary and error roles of the matching scheme.
     */
    val SuccessDark = Color(0xFF4ADE80)
    val SuccessLight = Color(0xFF15803D)
    val WarningDark = Color(0xFFFBBF24)
    val WarningLight = Color(0xFFB45309)
    val DangerDark = Color(0xFFF87171)
    val DangerLight = Color(0xFFB91C1C)
    val DangerSoftLight = Color(0xFFFEE2E2)
    val DangerSoftDark = Color(0xFF450A0A)

    /**
     * Primary and secondary are the same Indigo700. The lowest, low and default surface containers
     * are all Paper, and high and highest share one tint, so the five elevation tiers show only
     * two distinct levels. Any role not passed here keeps its lightColorScheme default.
     */
    val LightScheme: ColorScheme =
        lightColorScheme(
            primary = Indigo700,
            onPrimary = Paper,
            secondary = Indigo700,
            onSecondary = Paper,
            secondaryContainer = Color(0xFFE5E8FB),
            onSecondaryContainer = Ink,
            tertiary = WarningLight,
            onTertiary = Paper,
            background = Paper,
            onBackground = Ink,
            surface = SurfaceLight,
            onSurface = Ink,
            surfaceVariant = Color(0xFFEEF0FC),
            onSurfaceVariant = TextSoftLight,
            surfaceContainerLowest = Paper,
            surfaceContainerLow = Paper,
            surfaceContainer = Paper,
            surfaceContainerHigh = Color(0xFFEEF0FC),
            surfaceContainerHighest = Color(0xFFEEF0FC),
            inverseSurface = Ink,
            inverseOnSurface = Mist,
            outline = Indigo,
            outlineVariant = BorderLight,
            error = DangerLight,
            onError = Paper,
            errorContainer = DangerSoftLight,
            onErrorContainer = DangerLight,
        )

    /**
     * This follows the light scheme's layout, with Indigo400 as primary and Night as the color
     * drawn on it. The containers give three levels: lowest is NightDeep, low and default share
     * one color, and high and highest share another.
     */
    val DarkScheme: ColorScheme =
        darkColorScheme(
            primary = Indigo400,
            onPrimary = Night,
            secondary = Indigo400,
            onSecondary = Night,
            secondaryContainer = Color(0xFF1B2240),
            onSecondaryContainer = Mist,
            tertiary = WarningDark,
            onTertiary = Night,
            background = NightDeep,
            onBackground = Mist,
            surface = Color(0xFF131A31),
            onSurface = Mist,
            surfaceVariant = Color(0xFF1B2240),
            onSurfaceVariant = Color(0xFFC7D0F5),
            surfaceContainerLowest = NightDeep,
            surfaceContainerLow = Color(0xFF131A31),
            surfaceContainer = Color(0xFF131A31),
            surfaceContainerHigh = Color(0xFF1B2240),
            surfaceContainerHighest = Color(0xFF1B2240),
            inverseSurface = Night,
            inverseOnSurface = Mist,
            outline = Indigo,
            outlineVariant = Color(0xFF2A3360),
            error = DangerDark,
            onError = Night,
            errorContainer = DangerSoftDark,
            onErrorContainer = DangerDark,
        )

    /**
     * Each listed FontWeight maps to its own resource file. When a style asks for a weight that is
     * not listed, Compose's font matching picks one of these four instead.
     */
    val SoraFontFamily =
        FontFamily(
            Font(R.font.sora_regular, FontWeight.Normal),
            Font(R.font.sora_medium, FontWeight.Medium),
            Font(R.font.sora_semibold, FontWeight.SemiBold),
            Font(R.font.sora_bold, FontWeight.Bold),
        )
}
