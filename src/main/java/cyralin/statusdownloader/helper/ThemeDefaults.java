package cyralin.statusdownloader.helper;

/**
 * Font files, under assets/fonts/, used for titles and for body text.
 */
public final class ThemeDefaults {
    public static final String TITLE_FONT = "DejaVuSans-Bold.ttf";
    public static final String DEFAULT_FONT = "DejaVuSans.ttf";

    private ThemeDefaults() {
    }
}
