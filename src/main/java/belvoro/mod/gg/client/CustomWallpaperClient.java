/*
 * Sets up the client side: it loads the config, loads the saved wallpaper through
 * WallpaperManager.initialize, and registers a key binding, by default GLFW semicolon, that opens
 * WallpaperScreen. The key is watched in two ways. An end-of-tick handler polls the binding, and
 * each screen that passes isTitleMenuContext when it is initialized gets its own key-press
 * listener. Both paths log the press and go through openWallpaperScreenIfInTitleMenu, which checks
 * the context again before switching screens.
 */
package belvoro.mod.gg.client;

import belvoro.mod.gg.CustomWallpaper;
import belvoro.mod.gg.client.gui.WallpaperScreen;
import belvoro.mod.gg.config.ConfigManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class CustomWallpaperClient implements ClientModInitializer {
	private static final String OPEN_MENU_KEY_ID = "key.custom-wallpaper.open_menu";
	private static final class_304.class_11900 WALLPAPER_CATEGORY =
		class_304.class_11900.method_74698(class_2960.method_60655(CustomWallpaper.MOD_ID, "main"));

	/**
	 * Null until onInitializeClient registers the binding; getOpenMenuKeyText guards against that.
	 */
	private static class_304 openWallpaperMenuKey;

	@Override
	public void onInitializeClient() {
		CustomWallpaper.LOGGER.info("Custom Wallpaper Client initializing...");

		ConfigManager.load();
		WallpaperManager.initialize();

		openWallpaperMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
			OPEN_MENU_KEY_ID,
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_SEMICOLON,
			WALLPAPER_CATEGORY
		));

		CustomWallpaper.LOGGER.info(
			"Registered wallpaper keybind '{}' on GLFW key {}.",
			OPEN_MENU_KEY_ID,
			GLFW.GLFW_KEY_SEMICOLON
		);

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Calls method_1436 until it returns false, making one open attempt for each true
			// result.
			while (openWallpaperMenuKey.method_1436()) {
				logOpenKeyPress("client tick", client.field_1755);
				openWallpaperScreenIfInTitleMenu(client, client.field_1755);
			}
		});

		// Also listen for the key directly on title/menu screens.
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			// The check runs when the screen is built, so only screens that qualify then get a
			// listener; the press handler checks again when the key is pressed.
			if (!isTitleMenuContext(client, screen)) {
				return;
			}

			ScreenKeyboardEvents.afterKeyPress(screen).register((activeScreen, keyInput) -> {
				if (openWallpaperMenuKey.method_1417(keyInput)) {
					logOpenKeyPress("menu keyboard event", activeScreen);
					openWallpaperScreenIfInTitleMenu(client, activeScreen);
				}
			});
		});

		CustomWallpaper.LOGGER.info("Custom Wallpaper Client initialized successfully.");
	}

	public static class_2561 getOpenMenuKeyText() {
		if (openWallpaperMenuKey == null) {
			// Reached only before onInitializeClient has registered the binding.
			return class_2561.method_43470("unbound");
		}

		return openWallpaperMenuKey.method_16007();
	}

	/**
	 * True only when client is non-null, client.field_1687 is null, a screen is open, and it is
	 * not already a WallpaperScreen, which keeps the key from opening a second WallpaperScreen
	 * over the first.
	 */
	public static boolean isTitleMenuContext(class_310 client, class_437 currentScreen) {
		return client != null
			&& client.field_1687 == null
			&& currentScreen != null
			&& !(currentScreen instanceof WallpaperScreen);
	}

	private static void openWallpaperScreenIfInTitleMenu(class_310 client, class_437 currentScreen) {
		if (isTitleMenuContext(client, currentScreen)) {
			CustomWallpaper.LOGGER.info("Opening WallpaperScreen from {}.", currentScreen.getClass().getName());
			// The screen that was open is passed to the new WallpaperScreen.
			client.method_1507(new WallpaperScreen(currentScreen));
			return;
		}

		CustomWallpaper.LOGGER.info("Ignoring wallpaper keybind outside title/menu context.");
	}

	private static void logOpenKeyPress(String source, class_437 currentScreen) {
		// A null screen is logged as the text null instead of being dereferenced.
		String screenName = currentScreen == null ? "null" : currentScreen.getClass().getName();
		CustomWallpaper.LOGGER.info(
			"Wallpaper menu key detected from {}; current screen: {}; bound key: {}",
			source,
			screenName,
			getOpenMenuKeyText().getString()
		);
	}
}
