/*
 * Runs at mod initialization: reads the configuration through ConfigManager.load() and logs a
 * startup message, and provides the mod id and logger that the other classes share.
 */
package belvoro.mod.gg;

import belvoro.mod.gg.config.ConfigManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomWallpaper implements ModInitializer {
	public static final String MOD_ID = "custom_wallpaper";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		ConfigManager.load();
		LOGGER.info("Custom Wallpaper mod initialized!");
	}
}
