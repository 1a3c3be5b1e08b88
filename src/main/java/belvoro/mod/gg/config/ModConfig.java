/*
 * A plain settings object read and written by Gson; the field initialisers are the defaults for
 * missing values.
 */
package belvoro.mod.gg.config;

public class ModConfig {
    public String wallpaperPath = "";

    public DisplayMode displayMode = DisplayMode.STRETCH;

    public float brightness = 1.0f;

    public boolean enabled = true;

    /**
     * Declaration order is the order the settings screen cycles through.
     */
    public enum DisplayMode {
        STRETCH,
        FIT,
        FILL,
        CENTER
    }
}
