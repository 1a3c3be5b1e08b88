/*
 * A settings screen for the wallpaper. Each button and the slider writes one ModConfig field
 * through ConfigManager and saves at once, so every change is stored as soon as it is made.
 * Importing runs the file dialog and the image conversion on the executor from
 * class_156.method_27958, then posts results back through field_22787.execute. There, finishImport
 * turns the wallpaper on, calls method_1521, and when that completes loads the image and opens a
 * new class_442. statusMessage and statusColor are shared by those callbacks and the renderer,
 * which draws them every frame.
 */
package belvoro.mod.gg.client.gui;

import belvoro.mod.gg.CustomWallpaper;
import belvoro.mod.gg.client.CustomWallpaperClient;
import belvoro.mod.gg.client.WallpaperManager;
import belvoro.mod.gg.config.ConfigManager;
import belvoro.mod.gg.config.ModConfig;

import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Environment(EnvType.CLIENT)
public class WallpaperScreen extends class_437 {
    private final class_437 parent;
    /**
     * Replaced only through setStatus, by button handlers, import callbacks and render errors, and
     * read every frame by method_25394.
     */
    private class_2561 statusMessage = class_2561.method_43471("gui.custom-wallpaper.status.ready");
    private int statusColor = 0xA0FFA0;
    /**
     * Kept so setImporting can switch it off during an import; it stays null until method_25426
     * has built the widgets.
     */
    private class_4185 importButton;

    public WallpaperScreen(class_437 parent) {
        super(class_2561.method_43471("gui.custom-wallpaper.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Every widget sits in a 200-wide column centred horizontally, at fixed offsets from the
        // vertical centre; for example, a 400x300 area gives x = 200 - 100 = 100, and the enabled
        // button gets y = 150 - 80 = 70.
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Enabled button
        this.method_37063(class_4185.method_46430(getEnabledText(), button -> {
            // The value is flipped and saved before the label is rebuilt, so the text always shows
            // the stored value.
            ConfigManager.getConfig().enabled = !ConfigManager.getConfig().enabled;
            ConfigManager.save();
            button.method_25355(getEnabledText());
        }).method_46434(centerX - 100, centerY - 80, 200, 20).method_46431());

        // Import button
        this.importButton = this.method_37063(class_4185.method_46430(
                class_2561.method_43471("gui.custom-wallpaper.import"),
                button -> importWallpaper()
        ).method_46434(centerX - 100, centerY - 55, 200, 20).method_46431());

        // Display Mode button
        this.method_37063(class_4185.method_46430(getDisplayModeText(), button -> {
            cycleDisplayMode();
            button.method_25355(getDisplayModeText());
        }).method_46434(centerX - 100, centerY - 25, 200, 20).method_46431());

        // Brightness slider
        this.method_37063(new class_357(centerX - 100, centerY + 5, 200, 20,
                class_2561.method_43471("gui.custom-wallpaper.brightness"),
                ConfigManager.getConfig().brightness) {
            {
                // The base class does not label the slider, so it shows the percentage from the start.
                this.method_25346();
            }

            // Truncates the slider value times 100, so 0.756 shows 75% and 1.0 shows 100%.
            @Override
            protected void method_25346() {
                this.method_25355(class_2561.method_43471("gui.custom-wallpaper.brightness")
                        .method_27693(": " + (int) (this.field_22753 * 100) + "%"));
            }

            @Override
            protected void method_25344() {
                // Each call rewrites the whole config file.
                ConfigManager.getConfig().brightness = (float) this.field_22753;
                ConfigManager.save();
            }
        });

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.custom-wallpaper.reset"), button -> {
            // Clears and saves the stored file name before WallpaperManager is reset.
            ConfigManager.clearActiveWallpaper();
            WallpaperManager.reset();
            setStatus(class_2561.method_43471("gui.custom-wallpaper.status.reset"), 0xA0FFA0);
        }).method_46434(centerX - 100, centerY + 35, 200, 20).method_46431());

        // Done button
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> {
            // Gives the parent screen back to method_1507; nothing more needs saving, because
            // every control saved as it changed.
            this.field_22787.method_1507(parent);
        }).method_46434(centerX - 100, centerY + 75, 200, 20).method_46431());
    }

    private class_2561 getEnabledText() {
        return class_2561.method_43471("gui.custom-wallpaper.enabled")
                .method_27693(": " + (ConfigManager.getConfig().enabled ? "ON" : "OFF"));
    }

    private class_2561 getDisplayModeText() {
        return class_2561.method_43471("gui.custom-wallpaper.display_mode")
                .method_27693(": " + ConfigManager.getConfig().displayMode.name());
    }

    private void cycleDisplayMode() {
        ModConfig.DisplayMode current = ConfigManager.getConfig().displayMode;
        ModConfig.DisplayMode[] values = ModConfig.DisplayMode.values();
        // Steps to the next mode in declaration order and wraps around: with four modes, CENTER
        // (ordinal 3) becomes values[(3 + 1) % 4] = STRETCH.
        ConfigManager.getConfig().displayMode = values[(current.ordinal() + 1) % values.length];
        ConfigManager.save();
    }

    private void importWallpaper() {
        // The button is switched off and the status set on the calling thread, before any work is
        // queued.
        setImporting(true);
        setStatus(class_2561.method_43471("gui.custom-wallpaper.status.selecting"), 0xFFFFA0);

        // The dialog blocks until the user picks a file or cancels, so it runs on the executor,
        // and every screen update from here on goes back through field_22787.execute.
        class_156.method_27958().execute(() -> {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The pattern strings live on the LWJGL memory stack, so they stay valid only
                // inside this try block, which covers the whole dialog call.
                PointerBuffer filters = stack.mallocPointer(3);
                filters.put(stack.UTF8("*.png"));
                filters.put(stack.UTF8("*.jpg"));
                filters.put(stack.UTF8("*.jpeg"));
                // flip sets the limit to the three entries just written, so the dialog reads
                // exactly three patterns.
                filters.flip();

                String result = TinyFileDialogs.tinyfd_openFileDialog(
                        "Select Wallpaper", null, filters, "Image files", false);
                // A null result means no file was chosen; the button is switched back on and
                // nothing is saved.
                if (result == null) {
                    this.field_22787.execute(() -> {
                        setStatus(class_2561.method_43471("gui.custom-wallpaper.status.cancelled"), 0xFFFFA0);
                        setImporting(false);
                    });
                    return;
                }
                File file = new File(result);
                // Decoding and writing the PNG still happen off the main thread, and any
                // IOException from them lands in the catch below.
                String newName = ConfigManager.saveImage(file);
                this.field_22787.execute(() -> finishImport(file, newName));
            } catch (Exception e) {
                CustomWallpaper.LOGGER.error("Failed to import wallpaper", e);
                this.field_22787.execute(() -> {
                    setStatus(class_2561.method_43470("Import failed: " + e.getMessage()), 0xFF5555);
                    setImporting(false);
                });
            }
        });
    }

    /**
     * Runs on the thread behind field_22787.execute. The wallpaper is forced on and loaded once
     * before method_1521, then loaded again once that completes, whether it failed or not; only
     * success leaves this screen for a new class_442.
     */
    private void finishImport(File sourceFile, String newName) {
        ConfigManager.getConfig().enabled = true;
        ConfigManager.save();
        WallpaperManager.loadWallpaper(newName);
        CustomWallpaper.LOGGER.info("Wallpaper import ready: {}", sourceFile.getAbsolutePath());
        setStatus(class_2561.method_43471("gui.custom-wallpaper.status.reloading"), 0xA0FFA0);
        this.field_22787.method_1521().whenComplete((unused, throwable) -> this.field_22787.execute(() -> {
            setImporting(false);
            // On failure the screen stays open with a red message, and the import button is
            // already switched back on.
            if (throwable != null) {
                CustomWallpaper.LOGGER.error("Resource reload after wallpaper import failed", throwable);
                setStatus(class_2561.method_43470("Imported, but reload failed: " + throwable.getMessage()), 0xFF5555);
                WallpaperManager.loadWallpaper(newName);
                return;
            }
            WallpaperManager.loadWallpaper(newName);
            this.field_22787.method_1507(new class_442());
        }));
    }

    private void setStatus(class_2561 message, int color) {
        this.statusMessage = message;
        this.statusColor = color;
    }

    private void setImporting(boolean importing) {
        // importButton is null until method_25426 creates it.
        if (this.importButton != null) {
            this.importButton.field_22763 = !importing;
        }
    }

    /**
     * This override never calls super, so the hook that ScreenBackgroundMixin injects into
     * class_437's method_25420 does not run for this screen.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Background is drawn manually in method_25394
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_2960 wallpaper = null;

        // If the lookup throws, wallpaper stays null and the plain dark fill below is used;
        // because this runs every frame, the error text is written again on each frame while the
        // failure lasts.
        try {
            wallpaper = WallpaperManager.getCurrentWallpaperIdentifier();
        } catch (Exception e) {
            setStatus(class_2561.method_43470("Error loading wallpaper: " + e.getMessage()), 0xFF5555);
        }

        if (wallpaper != null) {
            try {
                // Render wallpaper fullscreen
                context.method_25290(
                        class_10799.field_56883,
                        wallpaper,
                        0, 0,
                        0.0F, 0.0F,
                        this.field_22789, this.field_22790,  // Custom destination width/height
                        this.field_22789, this.field_22790
                );
                // Overlay semi-transparent black to keep text readable
                context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
            } catch (Exception e) {
                // A failed draw still gets the same overlay, and the error goes to the status
                // line.
                context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
                setStatus(class_2561.method_43470("Error rendering wallpaper: " + e.getMessage()), 0xFF5555);
            }
        } else {
            // Fallback to dark background if no wallpaper
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
        }

        // Order sets layering: first the background, then super.method_25394, then the three text
        // lines, so each later draw sits above the earlier ones.
        super.method_25394(context, mouseX, mouseY, delta);

        // Title
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
        // The key hint sits 16 pixels below the title, in a dimmer grey.
        context.method_27534(
                this.field_22793,
                class_2561.method_43469(
                        "gui.custom-wallpaper.key_hint",
                        CustomWallpaperClient.getOpenMenuKeyText()
                ),
                this.field_22789 / 2,
                36,
                0xCFCFCF
        );

        // The status line is drawn 40 pixels above the bottom edge, in whatever colour the last
        // setStatus call chose.
        context.method_27534(this.field_22793, this.statusMessage, this.field_22789 / 2, this.field_22790 - 40, this.statusColor);
    }

    @Override
    public void method_25419() {
        // Behaves like the Done button, returning to the parent screen.
        this.field_22787.method_1507(parent);
    }
}
