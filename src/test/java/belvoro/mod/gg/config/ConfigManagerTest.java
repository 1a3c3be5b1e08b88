/*
 * Tests ConfigManager on a temporary game directory. load must create the backgrounds folder and
 * fall back to defaults for a missing, empty or truncated config.json, and save must write all
 * four keys. saveImage must turn PNG and JPEG sources into an alpha-capable wallpaper.png of the
 * same size. Any other input must be refused with an IOException naming the reason, leaving the
 * config and the folder untouched.
 */
package belvoro.mod.gg.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
	@TempDir
	Path gameDir;
	Path configFile;

	@BeforeEach
	void setUp() {
		FabricLoader.getInstance().setGameDir(gameDir);
		// The file the manager is expected to use; the load in setUp does not create it.
		configFile = gameDir.resolve("config/custom_wallpaper/config.json");
		ConfigManager.load();
	}

	private static void assertDefaults(ModConfig config) {
		assertEquals("", config.wallpaperPath);
		assertEquals(ModConfig.DisplayMode.STRETCH, config.displayMode);
		assertEquals(1.0f, config.brightness);
		assertTrue(config.enabled);
	}

	private File image(String name, String format) throws IOException {
		File file = gameDir.resolve(name).toFile();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}

	@Test
	void loadFallsBackToDefaultsAndSaveWritesEveryKey() throws IOException {
		assertTrue(Files.isDirectory(ConfigManager.getBackgroundsDir()));
		assertFalse(Files.exists(configFile));
		assertDefaults(ConfigManager.getConfig());

		// An empty file and one cut off mid-value both give defaults, and load does not throw.
		for (String broken : new String[] {"", "{\"brightness\": "}) {
			Files.writeString(configFile, broken);
			ConfigManager.load();
			assertDefaults(ConfigManager.getConfig());
		}

		// A file naming only brightness sets that one field; putting it back to 1.0 and then
		// checking defaults shows the other three fields kept their defaults.
		Files.writeString(configFile, "{\"brightness\": 0.25}");
		ConfigManager.load();
		assertEquals(0.25f, ConfigManager.getConfig().brightness);
		ConfigManager.getConfig().brightness = 1.0f;
		assertDefaults(ConfigManager.getConfig());

		ConfigManager.getConfig().displayMode = ModConfig.DisplayMode.FILL;
		ConfigManager.save();
		// The keys come out in the order wallpaperPath, displayMode, brightness, enabled, with
		// displayMode written as its enum name.
		assertEquals("{\"wallpaperPath\":\"\",\"displayMode\":\"FILL\",\"brightness\":1.0,\"enabled\":true}",
			Files.readString(configFile).replaceAll("\\s", ""));
	}

	@Test
	void saveImageWritesArgbPngOfTheSameSize() throws IOException {
		// The same 40x20 RGB content is saved as PNG, JPG and upper-case JPEG. Each save
		// overwrites wallpaper.png, and each result has alpha, so the output is converted rather
		// than copied.
		for (File source : new File[] {image("a.png", "png"), image("b.jpg", "jpg"), image("C.JPEG", "jpg")}) {
			assertEquals("wallpaper.png", ConfigManager.saveImage(source));
			BufferedImage saved = ImageIO.read(ConfigManager.getBackgroundsDir().resolve("wallpaper.png").toFile());
			assertEquals(40, saved.getWidth());
			assertEquals(20, saved.getHeight());
			assertTrue(saved.getColorModel().hasAlpha());
		}
		// The active path is wallpaper.png inside the backgrounds folder.
		assertEquals(ConfigManager.getBackgroundsDir().resolve("wallpaper.png"), ConfigManager.getActiveWallpaperPath());
	}

	@Test
	void saveImageRefusalsKeepThePreviousSelection() throws IOException {
		ConfigManager.setActiveWallpaper("old.png");
		File corrupt = gameDir.resolve("corrupt.png").toFile();
		Files.writeString(corrupt.toPath(), "not a png");
		// The reasons checked are a missing file, a real PNG with no extension, a GIF, and a .png
		// whose content does not decode. The PNG and the GIF are refused by extension alone, even
		// though their content is a readable image.
		Map<File, String> refusals = Map.of(
			gameDir.resolve("missing.png").toFile(), "Selected file does not exist",
			image("noextension", "png"), "Unsupported image type. Select a PNG, JPG, or JPEG image.",
			image("picture.gif", "gif"), "Unsupported image type. Select a PNG, JPG, or JPEG image.",
			corrupt, "Selected file is not a readable PNG, JPG, or JPEG image.");

		refusals.forEach((file, message) ->
			assertEquals(message, assertThrows(IOException.class, () -> ConfigManager.saveImage(file)).getMessage()));
		// The earlier selection survives, and no wallpaper.png exists, so no refusal wrote
		// anything.
		assertEquals("old.png", ConfigManager.getConfig().wallpaperPath);
		assertFalse(Files.exists(ConfigManager.getBackgroundsDir().resolve("wallpaper.png")));
	}
}
