/*
 * Stand-in for Fabric Loader's launcher (Knot), not the real loader. It reads fabric.mod.json from
 * the class path, hands the mod's mixin configs to the real Mixin library, defines the game, Fabric
 * API and mod classes through one class loader that passes their bytes through Mixin's transformer,
 * calls the mod's entrypoints and runs the stand-in client on standard input.
 *
 * Options: --gameDir DIR (default: the working directory), --width W and --height H (the GUI size).
 */
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Knot extends ClassLoader {
	/** Left to the parent: the JDK, the libraries, and the loader with its API. */
	private static final String[] PARENT_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
		"org.objectweb.", "org.lwjgl.", "com.google.", "org.slf4j.", "net.fabricmc.loader.", "net.fabricmc.api."};
	static final Knot LOADER = new Knot();
	static IMixinTransformer transformer;

	private Knot() {
		super(Knot.class.getClassLoader());
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : PARENT_PACKAGES) {
			if (name.startsWith(prefix)) {
				return super.loadClass(name, resolve);
			}
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				byte[] bytes = readClass(name);
				if (bytes == null) {
					throw new ClassNotFoundException(name);
				}
				bytes = transformer.transformClassBytes(name, name, bytes);
				loaded = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}

	static byte[] readClass(String name) {
		try (InputStream in = getParentLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	static ClassLoader getParentLoader() {
		return Knot.class.getClassLoader();
	}

	public static void main(String[] args) throws Exception {
		// As in the game, AWT is used for images only, never for a window.
		System.setProperty("java.awt.headless", "true");
		int width = 320;
		int height = 240;
		for (int i = 0; i < args.length; i += 2) {
			String value = i + 1 < args.length ? args[i + 1] : "";
			switch (args[i]) {
				case "--gameDir" -> FabricLoader.getInstance().setGameDir(Path.of(value));
				case "--width" -> width = Integer.parseInt(value);
				case "--height" -> height = Integer.parseInt(value);
				default -> throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}

		JsonObject mod;
		try (Reader reader = new InputStreamReader(getParentLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(reader).getAsJsonObject();
		}

		MixinBootstrap.init();
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			Mixins.addConfiguration(config.getAsString());
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		MixinServiceKnot.enterDefaultPhase();

		Thread.currentThread().setContextClassLoader(LOADER);
		Class<?> clientClass = LOADER.loadClass("net.minecraft.class_310");
		Object client = clientClass.getConstructor(int.class, int.class).newInstance(width, height);

		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
			((ModInitializer) LOADER.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
		}
		for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) LOADER.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
		}

		clientClass.getMethod("run", InputStream.class).invoke(client, System.in);
		System.exit(0);
	}
}
