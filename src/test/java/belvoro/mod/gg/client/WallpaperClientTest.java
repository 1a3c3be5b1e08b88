/*
 * Tests the background renderer and WallpaperManager inside the test JVM, with no host process.
 * Before each test, setUp points the stub loader at a temporary game directory, loads the config,
 * clears the manager's static state and writes a 100x50 PNG into the backgrounds folder. A
 * recording class_332 turns each texture draw into "x,y wxh" and each fill into "fill x2,y2
 * color", so placements can be compared as exact strings.
 */
package belvoro.mod.gg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belvoro.mod.gg.config.ConfigManager;
import belvoro.mod.gg.config.ModConfig;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The renderer's geometry and refusals, and WallpaperManager's loading, on a 100x50 wallpaper. */
class WallpaperClientTest {
	@TempDir
	Path gameDir;
	final List<String> drawn = new ArrayList<>();
	/**
	 * Only these two calls are recorded; the texture id, the UVs and the fill's top-left corner
	 * are left out of the strings.
	 */
	final class_332 context = new class_332(null) {
		@Override
		public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
				int textureWidth, int textureHeight) {
			drawn.add(x + "," + y + " " + width + "x" + height);
		}

		@Override
		public void method_25294(int x1, int y1, int x2, int y2, int color) {
			drawn.add(String.format("fill %d,%d %08X", x2, y2, color));
		}
	};

	@BeforeEach
	void setUp() throws IOException {
		// The game directory must be set before ConfigManager.load, which creates under it the
		// backgrounds folder that writeImage writes into.
		FabricLoader.getInstance().setGameDir(gameDir);
		new class_310(320, 240);
		ConfigManager.load();
		// The manager's state outlives a test, so it is cleared before each one.
		WallpaperManager.reset();
		writeImage("wide.png", 100, 50);
	}

	private void writeImage(String name, int width, int height) throws IOException {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png",
			ConfigManager.getBackgroundsDir().resolve(name).toFile());
	}

	private List<String> render(ModConfig.DisplayMode mode, int width, int height) {
		drawn.clear();
		ConfigManager.getConfig().displayMode = mode;
		assertTrue(CustomWallpaperBackgroundRenderer.render(context, width, height));
		return drawn;
	}

	@Test
	void displayModesPlaceTheTextureUnderTheBrightnessOverlay() {
		assertTrue(WallpaperManager.loadWallpaper("wide.png"));
		// For a 100x50 image, STRETCH fills the screen. On 320x240, FIT uses min(3.2, 4.8) = 3.2,
		// giving 320x160 at y 40. On 320x100, FIT uses min(3.2, 2) = 2, giving 200x100 at x 60.
		// FILL takes the larger factor: 4.8 gives 480x240 at x -80, and 3.2 on 320x100 gives
		// 320x160 at y -30. CENTER keeps 100x50 at (110, 95).
		assertEquals(List.of("0,0 320x240"), render(ModConfig.DisplayMode.STRETCH, 320, 240));
		assertEquals(List.of("0,40 320x160"), render(ModConfig.DisplayMode.FIT, 320, 240));
		assertEquals(List.of("60,0 200x100"), render(ModConfig.DisplayMode.FIT, 320, 100));
		assertEquals(List.of("-80,0 480x240"), render(ModConfig.DisplayMode.FILL, 320, 240));
		assertEquals(List.of("0,-30 320x160"), render(ModConfig.DisplayMode.FILL, 320, 100));
		assertEquals(List.of("110,95 100x50"), render(ModConfig.DisplayMode.CENTER, 320, 240));

		ConfigManager.getConfig().brightness = 0.75f;
		// Brightness 0.75 adds a full-screen black fill with alpha 3F; at the default 1.0 the
		// lists above contain no fill.
		assertEquals(List.of("0,0 320x240", "fill 320,240 3F000000"), render(ModConfig.DisplayMode.STRETCH, 320, 240));
	}

	@Test
	void rendererRefusesWhenNothingLoadedDisabledOrZeroSized() {
		// Nothing is loaded yet, so the first call refuses. The later refusals come from a zero
		// width, a zero height and enabled being false.
		assertFalse(CustomWallpaperBackgroundRenderer.render(context, 320, 240));
		assertTrue(WallpaperManager.loadWallpaper("wide.png"));
		assertFalse(CustomWallpaperBackgroundRenderer.render(context, 0, 240));
		assertFalse(CustomWallpaperBackgroundRenderer.render(context, 320, 0));
		ConfigManager.getConfig().enabled = false;
		assertFalse(CustomWallpaperBackgroundRenderer.render(context, 320, 240));
		// None of the refusals may draw anything, not even the overlay.
		assertEquals(List.of(), drawn);
	}

	@Test
	void managerLoadsReloadsAChangedPathAndResets() throws IOException {
		ConfigManager.getConfig().wallpaperPath = "wide.png";
		// reloadSavedWallpaper loads the file named in the config, and the texture gets the id
		// custom_wallpaper:custom_wallpaper.
		assertTrue(WallpaperManager.reloadSavedWallpaper());
		assertEquals(class_2960.method_60655("custom_wallpaper", "custom_wallpaper"), WallpaperManager.getCurrentWallpaperIdentifier());
		assertEquals(100, WallpaperManager.getTextureWidth());

		writeImage("tall.png", 30, 60);
		ConfigManager.getConfig().wallpaperPath = "tall.png";
		// ensureLoaded notices that wallpaperPath changed and loads tall.png in place of wide.png.
		assertTrue(WallpaperManager.ensureLoaded());
		assertEquals(30, WallpaperManager.getTextureWidth());
		assertEquals(60, WallpaperManager.getTextureHeight());

		ConfigManager.getConfig().wallpaperPath = "missing.png";
		// A failed load does not keep the previous wallpaper: the id becomes null and the size 0.
		assertFalse(WallpaperManager.ensureLoaded());
		assertNull(WallpaperManager.getCurrentWallpaperIdentifier());
		assertEquals(0, WallpaperManager.getTextureWidth());

		assertTrue(WallpaperManager.loadWallpaper("wide.png"));
		WallpaperManager.reset();
		assertNull(WallpaperManager.getCurrentWallpaperIdentifier());
		assertEquals(0, WallpaperManager.getTextureHeight());
	}
}
