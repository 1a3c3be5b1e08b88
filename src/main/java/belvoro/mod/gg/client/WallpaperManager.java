/*
 * Holds one loaded wallpaper as static state: the texture, its identifier, its pixel size and the
 * config path it came from. loadWallpaper resolves a file name under
 * ConfigManager.getBackgroundsDir(), reads it as an image, registers it under a fixed
 * custom_wallpaper identifier and records its size. reloadSavedWallpaper and ensureLoaded both
 * take the path from the config and call it. A missing file or any error clears the identifier,
 * path and size, so getCurrentWallpaperIdentifier returns null and the renderer draws nothing.
 */
package belvoro.mod.gg.client;

import belvoro.mod.gg.CustomWallpaper;
import belvoro.mod.gg.config.ConfigManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class WallpaperManager {

	private static class_2960 currentWallpaperIdentifier = null;
	private static class_1043 currentTexture = null;
	private static int textureWidth = 0;
	private static int textureHeight = 0;
	/**
	 * Config path of the last successful load, which ensureLoaded compares against to avoid
	 * reading the same file again.
	 */
	private static String loadedWallpaperPath = "";

	public static class_2960 getCurrentWallpaperIdentifier() {
		return currentWallpaperIdentifier;
	}

	public static void initialize() {
		ConfigManager.load();
		reloadSavedWallpaper();
	}

	/**
	 * Ensures the saved config wallpaper is loaded into the client texture manager.
	 * This is used directly by CustomWallpaperBackgroundRenderer as a safety fallback.
	 */
	public static boolean ensureLoaded() {
		String wallpaperPath = ConfigManager.getConfig().wallpaperPath;

		if (wallpaperPath == null || wallpaperPath.isBlank()) {
			return false;
		}

		// A different config path, or a cleared identifier, leads to a fresh load.
		if (currentWallpaperIdentifier != null && wallpaperPath.equals(loadedWallpaperPath)) {
			return true;
		}

		return loadWallpaper(wallpaperPath);
	}

	public static boolean reloadSavedWallpaper() {
		String wallpaperPath = ConfigManager.getConfig().wallpaperPath;

		// Unlike ensureLoaded, a blank path here also clears whatever wallpaper was loaded.
		if (wallpaperPath == null || wallpaperPath.isBlank()) {
			CustomWallpaper.LOGGER.info("No saved custom wallpaper path in config. Using vanilla background.");
			resetTextureOnly();
			return false;
		}

		CustomWallpaper.LOGGER.info("Loading saved custom wallpaper from config: '{}'", wallpaperPath);
		return loadWallpaper(wallpaperPath);
	}

	public static int getTextureWidth() {
		return textureWidth;
	}

	public static int getTextureHeight() {
		return textureHeight;
	}

	public static boolean loadWallpaper(String fileName) {
		// The old texture is closed before the new file is checked, so a missing or unreadable
		// file leaves no wallpaper rather than the previous one.
		closeCurrentTexture();

		try {
			Path path = ConfigManager.getBackgroundsDir().resolve(fileName);
			CustomWallpaper.LOGGER.info("Attempting to load custom wallpaper texture from {}", path.toAbsolutePath());

			if (!Files.exists(path)) {
				CustomWallpaper.LOGGER.warn("Saved custom wallpaper is missing: {}", path.toAbsolutePath());
				currentWallpaperIdentifier = null;
				loadedWallpaperPath = "";
				textureWidth = 0;
				textureHeight = 0;
				return false;
			}

			try (FileInputStream fis = new FileInputStream(path.toFile())) {
				class_1011 image = class_1011.method_4309(fis);
				if (image == null) {
					throw new IOException("Failed to read image");
				}

				textureWidth = image.method_4307();
				textureHeight = image.method_4323();

				currentTexture = new class_1043(() -> "custom_wallpaper", image);

				// Every load registers under this same identifier.
				currentWallpaperIdentifier = class_2960.method_60655(
					CustomWallpaper.MOD_ID,
					"custom_wallpaper"
				);

				class_310.method_1551().method_1531().method_4616(currentWallpaperIdentifier, currentTexture);

				// Recorded only after registration succeeds, so ensureLoaded never matches a path
				// whose load failed.
				loadedWallpaperPath = fileName;

				CustomWallpaper.LOGGER.info(
					"Custom wallpaper texture loaded successfully: file='{}', resolution={}x{}",
					fileName,
					textureWidth,
					textureHeight
				);

				return true;
			}
		} catch (Throwable t) {
			CustomWallpaper.LOGGER.error("Failed to load wallpaper: " + fileName, t);

			currentWallpaperIdentifier = null;
			loadedWallpaperPath = "";
			textureWidth = 0;
			textureHeight = 0;

			return false;
		}
	}

	/**
	 * Closes the texture and clears all fields; resetTextureOnly does the same and is what
	 * reloadSavedWallpaper uses when the config has no path.
	 */
	public static void reset() {
		closeCurrentTexture();
		currentWallpaperIdentifier = null;
		loadedWallpaperPath = "";
		textureWidth = 0;
		textureHeight = 0;
	}

	private static void resetTextureOnly() {
		closeCurrentTexture();
		currentWallpaperIdentifier = null;
		loadedWallpaperPath = "";
		textureWidth = 0;
		textureHeight = 0;
	}

	private static void closeCurrentTexture() {
		if (currentTexture != null) {
			try {
				currentTexture.close();
			} catch (Exception ignored) {
				// Failures while closing the old texture are ignored.
			}

			// Cleared even when close throws, so a failed close is not attempted again.
			currentTexture = null;
		}
	}
}
