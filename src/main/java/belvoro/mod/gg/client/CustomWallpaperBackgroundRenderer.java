/*
 * Draws the loaded wallpaper as a screen background, sized by the configured display mode and
 * dimmed by the brightness setting. If no wallpaper is loaded yet, render calls
 * WallpaperManager.ensureLoaded once and then asks for the identifier again. It returns false
 * without drawing when there is no wallpaper, the config is disabled, or any texture or screen
 * dimension is zero or negative. Otherwise it computes a rectangle, draws it, and returns true.
 */
package belvoro.mod.gg.client;

import belvoro.mod.gg.config.ConfigManager;
import belvoro.mod.gg.config.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class CustomWallpaperBackgroundRenderer {

	public static boolean render(class_332 context, int screenWidth, int screenHeight) {
		class_2960 wallpaper = WallpaperManager.getCurrentWallpaperIdentifier();

		if (wallpaper == null && WallpaperManager.ensureLoaded()) {
			wallpaper = WallpaperManager.getCurrentWallpaperIdentifier();
		}

		if (wallpaper == null || !ConfigManager.getConfig().enabled) {
			return false;
		}

		int texWidth = WallpaperManager.getTextureWidth();
		int texHeight = WallpaperManager.getTextureHeight();

		if (texWidth <= 0 || texHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) {
			return false;
		}

		ModConfig.DisplayMode mode = ConfigManager.getConfig().displayMode;
		float brightness = ConfigManager.getConfig().brightness;

		// The rectangle starts as the full screen, which is what any mode that changes none of
		// these values draws.
		int drawX = 0;
		int drawY = 0;
		int drawW = screenWidth;
		int drawH = screenHeight;

		switch (mode) {

			case FIT -> {
				float screenAspect = (float) screenWidth / screenHeight;
				float texAspect = (float) texWidth / texHeight;

				// For a 1920x1080 screen (aspect about 1.78) and a 1000x1000 texture (aspect 1.0),
				// this branch gives drawH 1080, drawW 1080 and drawX 420.
				if (screenAspect > texAspect) {
					// Image is relatively taller/narrower, so it fits the height.
					drawH = screenHeight;
					drawW = (int) (drawH * texAspect);
					drawX = (screenWidth - drawW) / 2;
				} else {
					// Image is relatively wider, so it fits the width.
					drawW = screenWidth;
					drawH = (int) (drawW / texAspect);
					drawY = (screenHeight - drawH) / 2;
				}
			}

			case FILL -> {
				float fillScreenAspect = (float) screenWidth / screenHeight;
				float fillTextureAspect = (float) texWidth / texHeight;

				// With the same 1920x1080 screen and 1000x1000 texture, drawW is 1920, drawH 1920
				// and drawY -420, so the negative offset pushes the overflow off both edges.
				if (fillScreenAspect > fillTextureAspect) {
					// Match width and crop top/bottom.
					drawW = screenWidth;
					drawH = (int) (drawW / fillTextureAspect);
					drawY = (screenHeight - drawH) / 2;
				} else {
					// Match height and crop left/right.
					drawH = screenHeight;
					drawW = (int) (drawH * fillTextureAspect);
					drawX = (screenWidth - drawW) / 2;
				}
			}

			case CENTER -> {
				drawW = texWidth;
				drawH = texHeight;
				// A texture larger than the screen gives negative offsets here, so it overhangs
				// equally on each side.
				drawX = (screenWidth - drawW) / 2;
				drawY = (screenHeight - drawH) / 2;
			}
		}

		context.method_25290(
			class_10799.field_56883,
			wallpaper,
			drawX,
			drawY,
			0.0F,
			0.0F,
			drawW,
			drawH,
			drawW,
			drawH
		);

		if (brightness < 1.0f) {
			// Brightness 0.6 gives alpha (int)(0.4 * 255) = 102, placed in the top byte with the
			// lower 24 bits zero; brightness 1.0 or more skips the fill.
			int alpha = (int) ((1.0f - brightness) * 255.0f);
			context.method_25294(0, 0, screenWidth, screenHeight, (alpha << 24));
		}

		return true;
	}
}
