/*
 * Stand-in for Minecraft's Text and MutableText in one class: a literal or a translatable text with
 * strings appended, translated from every assets/<namespace>/lang/en_us.json on the class path.
 */
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class class_2561 {
	private static Map<String, String> language;

	private final String text;
	private final Object[] args;
	private final StringBuilder appended = new StringBuilder();

	private class_2561(String text, Object[] args) {
		this.text = text;
		this.args = args;
	}

	public static class_2561 method_43470(String literal) {
		return new class_2561(literal, null);
	}

	public static class_2561 method_43471(String key) {
		return new class_2561(key, new Object[0]);
	}

	public static class_2561 method_43469(String key, Object... args) {
		return new class_2561(key, args);
	}

	public class_2561 method_27693(String string) {
		appended.append(string);
		return this;
	}

	public String getString() {
		if (args == null) {
			return text + appended;
		}
		Object[] resolved = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			resolved[i] = args[i] instanceof class_2561 arg ? arg.getString() : args[i];
		}
		return String.format(language().getOrDefault(text, text), resolved) + appended;
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			// Only en_us translations found on the class path are read, while Minecraft loads the
			// selected language from its resource packs.
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				Path root = Path.of(entry);
				try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
						DirectoryStream<Path> namespaces = Files.newDirectoryStream((jar == null ? root : jar.getPath("/")).resolve("assets"))) {
					for (Path namespace : namespaces) {
						Path file = namespace.resolve("lang/en_us.json");
						if (Files.exists(file)) {
							try (Reader reader = Files.newBufferedReader(file)) {
								language.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
							}
						}
					}
				} catch (IOException | RuntimeException noAssets) {
					// Entries without an assets folder hold no translations.
				}
			}
		}
		return language;
	}
}
