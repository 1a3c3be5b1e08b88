/*
 * Drives the whole mod end to end. Each test may first write a 64x32 PNG and config.json under a
 * temporary game directory. It then starts a second JVM on Knot with that directory, pipes typed
 * commands to its standard input and collects everything the host prints. Assertions look at three
 * things: the "screen: " lines naming each screen shown, the text of one rendered frame cut out by
 * frame, and config.json as left on disk, read back with all whitespace removed.
 */
package belvoro.mod.gg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job, each through the stand-in host: it loads the mod from fabric.mod.json, weaves its
 * mixins and runs the client on typed commands. The file dialog answers through a stand-in zenity.
 */
class JobsTest {
	/**
	 * Exact lines the host prints: the wallpaper screen's title and class, the mod's texture as
	 * loaded from the 64x32 test image, and the vanilla title panorama that marks the default
	 * background.
	 */
	private static final String WALLPAPER_SCREEN = "screen: Custom Wallpaper (belvoro.mod.gg.client.gui.WallpaperScreen)";
	private static final String WALLPAPER_TEXTURE = "texture custom_wallpaper:custom_wallpaper (image 64x32)";
	private static final String PANORAMA = "texture minecraft:textures/gui/title/background/panorama_0.png";

	/**
	 * JUnit gives each test a new empty directory, so config files and images never carry over
	 * between tests; the host's game directory lives inside it.
	 */
	@TempDir
	Path dir;
	Path gameDir;
	Path backgrounds;

	@BeforeEach
	void setUp() {
		gameDir = dir.resolve("game");
		// config.json sits beside this folder, in config/custom_wallpaper, which is why the
		// helpers reach it with resolveSibling.
		backgrounds = gameDir.resolve("config/custom_wallpaper/backgrounds");
	}

	/** A 64x32 wallpaper saved as the active one, STRETCH at full brightness unless the JSON says otherwise. */
	private void saveWallpaper(String configJson) throws IOException {
		// Creates the folder chain first, because ImageIO.write into a missing directory fails;
		// the image is all transparent pixels, so only its size matters to the tests.
		Files.createDirectories(backgrounds);
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", backgrounds.resolve("wallpaper.png").toFile());
		Files.writeString(backgrounds.resolveSibling("config.json"), configJson);
	}

	private String config() throws IOException {
		// Drops every whitespace character so checks like "enabled":false hold however the file is
		// indented; it also drops spaces inside string values.
		return Files.readString(backgrounds.resolveSibling("config.json")).replaceAll("\\s", "");
	}

	private Process start(String choice) throws IOException {
		// Uses the test JVM's own java binary and class path, so the host sees the same mod
		// classes, stubs and libraries; Knot's main is the entry, and --gameDir points it at the
		// temporary game directory.
		ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.knot.Knot", "--gameDir", gameDir.toString());
		// With a null choice no script is written and the child keeps the inherited environment.
		if (choice != null) {
			// TinyFileDialogs asks zenity on a desktop: this one prints the chosen path.
			Path zenity = dir.resolve("bin/zenity");
			Files.createDirectories(zenity.getParent());
			// The script answers a --version probe with a version string and any other call by
			// printing the choice with no newline; an empty choice prints nothing, which the
			// cancel case relies on.
			Files.writeString(zenity, "#!/bin/sh\ncase \"$1\" in --version) echo 3.44.0;; *) printf '%s' '" + choice + "';; esac\n");
			zenity.toFile().setExecutable(true);
			// DISPLAY makes the dialog code act as on a desktop, and putting the script's folder
			// first on PATH makes it win over any installed zenity.
			builder.environment().put("DISPLAY", ":0");
			builder.environment().put("PATH", zenity.getParent() + ":" + System.getenv("PATH"));
		}
		// Merging standard error into standard output lets log lines and printed frames be
		// searched together as one string.
		return builder.redirectErrorStream(true).start();
	}

	private String runWithDialog(String choice, String... commands) throws Exception {
		Process host = start(choice);
		// All commands go in at once, followed by quit; closing the writer at the end of the try
		// also gives the host end of input.
		try (Writer input = new OutputStreamWriter(host.getOutputStream(), StandardCharsets.UTF_8)) {
			input.write(String.join("\n", commands) + "\nquit\n");
		}
		// readAllBytes blocks until the host closes its output, normally when it exits, so waitFor
		// then only checks that the process ended within 30 seconds.
		String output = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(host.waitFor(30, TimeUnit.SECONDS));
		return output;
	}

	private String run(String... commands) throws Exception {
		// For tests that never open the file dialog.
		return runWithDialog(null, commands);
	}

	/** The text between the n-th "frame" line and its end. */
	private static String frame(String output, int n) {
		// Index 0 is whatever came before the first frame line, so n = 1 is the first rendered
		// frame. Each piece starts right after "frame " and is cut at "end frame". For example,
		// the in-world frame in menuScreensDrawWallpaperOutsideWorldOnly comes out as its size
		// line plus one fill line.
		String[] frames = output.split("\nframe ");
		return frames[n].substring(0, frames[n].indexOf("end frame"));
	}

	@Test
	void startUpLoadsConfigWallpaperAndKey() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\"}");
		String output = run();
		int loaded = output.indexOf("Custom wallpaper texture loaded successfully: file='wallpaper.png', resolution=64x32");
		// The wallpaper must load at start-up, before the title screen first appears.
		assertTrue(loaded >= 0 && loaded < output.indexOf("screen: Title Screen"), output);
		assertTrue(output.contains("Registered wallpaper keybind 'key.custom-wallpaper.open_menu' on GLFW key 59."), output);
		assertTrue(output.contains("Custom Wallpaper mod initialized!"), output);
	}

	@Test
	void keyOpensWallpaperScreenOnlyOnMenusWithoutWorld() throws Exception {
		// Expected screens: [0] title, [1] wallpaper from key 59, [2] title after escape (256),
		// [3] Options from the click, [4] wallpaper again, [5] none after join. The second key 59
		// and the one pressed in the world open nothing, which the count of six checks.
		String output = run("key 59", "key 59", "key 256", "click 160 130", "key 59", "join", "key 59", "render");
		String[] screens = output.lines().filter(line -> line.startsWith("screen: ")).toArray(String[]::new);
		assertEquals(WALLPAPER_SCREEN, screens[1]);
		assertEquals("screen: Title Screen (net.minecraft.class_442)", screens[2]);
		assertTrue(screens[3].startsWith("screen: Options..."), output);
		assertEquals(WALLPAPER_SCREEN, screens[4]);
		assertEquals("screen: none", screens[5]);
		assertEquals(6, screens.length, output);
		assertTrue(output.contains("Ignoring wallpaper keybind outside title/menu context."), output);
	}

	@Test
	void titleScreenDrawsWallpaperInModeWithBrightness() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\", \"displayMode\": \"FIT\", \"brightness\": 0.5}");
		String frame = frame(run("render"), 1);
		// For FIT on 320x240, the scale is min(320/64, 240/32) = 5, giving 320x160, centred at y
		// (240 - 160) / 2 = 40. Brightness 0.5 then adds a full-screen black overlay with alpha
		// 7F.
		assertTrue(frame.contains(WALLPAPER_TEXTURE + " at 0,40 size 320x160\nfill 0,0 to 320,240 color 7F000000"), frame);
		assertFalse(frame.contains(PANORAMA), frame);
	}

	@Test
	void menuScreensDrawWallpaperOutsideWorldOnly() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\", \"displayMode\": \"CENTER\"}");
		String output = run("click 160 130", "render", "key 256", "join", "key 256", "render");
		// CENTER keeps 64x32 and places it at ((320 - 64) / 2, (240 - 32) / 2) = (128, 104).
		assertTrue(frame(output, 1).contains(WALLPAPER_TEXTURE + " at 128,104 size 64x32"), output);
		// Frame 2 is the Game Menu opened by escape inside a world: only the plain dark fill, with
		// no wallpaper.
		assertEquals("320x240 in world: Game Menu\nfill 0,0 to 320,240 color FF202020\n", frame(output, 2));
	}

	@Test
	void wallpaperScreenShowsWallpaperTitleKeyHintAndStatus() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\"}");
		String frame = frame(run("key 59", "render"), 1);
		// The renderer adds no overlay at brightness 1.0 (see WallpaperClientTest), so this
		// 88000000 fill is the wallpaper screen's own dimming over the stretched image.
		assertTrue(frame.contains(WALLPAPER_TEXTURE + " at 0,0 size 320x240\nfill 0,0 to 320,240 color 88000000"), frame);
		assertTrue(frame.contains("text \"Custom Wallpaper\" centered at 160,20"), frame);
		assertTrue(frame.contains("text \"Press ; on the title or menu screens to open this menu\" centered at 160,36"), frame);
		assertTrue(frame.contains("text \"Ready\" centered at 160,200 color A0FFA0"), frame);
	}

	@Test
	void enabledToggleSavesAndRelabels() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\"}");
		// The click at 160,50 hits the Enabled toggle. Frame 2, back on the title screen, shows
		// the panorama because the mod is now off, and config.json records that.
		String output = run("key 59", "click 160 50", "render", "key 256", "render");
		assertTrue(frame(output, 1).contains("text \"Enabled: OFF\""), output);
		assertTrue(frame(output, 2).contains(PANORAMA), output);
		assertTrue(config().contains("\"enabled\":false"), config());
	}

	@Test
	void importDecodesChosenImageAndShowsItOnTitleScreen() throws Exception {
		Path photo = dir.resolve("Photo.JPG");
		ImageIO.write(new BufferedImage(30, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo.toFile());
		// The source has an upper-case .JPG extension and is 30x60, so the extension check must
		// ignore case. The wait 40 comes before render so that the import is done before the frame
		// is drawn.
		String output = runWithDialog(photo.toString(), "key 59", "click 160 70", "wait 40", "render");
		assertTrue(output.contains("resources reloaded\n"), output);
		// The import replaces the texture with the new size and stores it under the name
		// wallpaper.png, whatever the source file was called.
		assertTrue(frame(output, 1).contains("texture custom_wallpaper:custom_wallpaper (image 30x60) at 0,0 size 320x240"), output);
		assertTrue(config().contains("\"wallpaperPath\":\"wallpaper.png\""), config());
	}

	@Test
	void importFailuresLeaveStatusAndPreviousWallpaper() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\"}");
		Files.writeString(dir.resolve("notes.txt"), "not an image");
		// A .txt file is refused with the unsupported-type message, and the 64x32 wallpaper saved
		// earlier stays on screen.
		String output = runWithDialog(dir.resolve("notes.txt").toString(), "key 59", "click 160 70", "wait 40", "render");
		assertTrue(frame(output, 1).contains("text \"Import failed: Unsupported image type. Select a PNG, JPG, or JPEG image.\""), output);
		assertTrue(frame(output, 1).contains(WALLPAPER_TEXTURE), output);
		// A second run on the same game directory, where the empty choice acts like closing the
		// dialog without picking a file.
		output = runWithDialog("", "key 59", "click 160 70", "wait 40", "render");
		assertTrue(frame(output, 1).contains("text \"Import cancelled\""), output);
	}

	@Test
	void displayModeCyclesAndSaves() throws Exception {
		// The mode starts at the default STRETCH. One click gives FIT (see
		// doneAndEscapeReturnToParentKeepingChanges), three give CENTER, and a fourth wraps back
		// to STRETCH, which is then the saved value.
		String output = run("key 59", "click 160 100", "click 160 100", "click 160 100", "render", "click 160 100", "render");
		assertTrue(frame(output, 1).contains("text \"Display Mode: CENTER\""), output);
		assertTrue(frame(output, 2).contains("text \"Display Mode: STRETCH\""), output);
		assertTrue(config().contains("\"displayMode\":\"STRETCH\""), config());
	}

	@Test
	void brightnessSliderSavesAndRelabels() throws Exception {
		// A click at x 208 on the slider row sets 75%, saved as 0.75.
		String output = run("key 59", "click 208 130", "render");
		assertTrue(frame(output, 1).contains("text \"Brightness: 75%\""), output);
		assertTrue(config().contains("\"brightness\":0.75"), config());
	}

	@Test
	void resetClearsWallpaperAndBackgroundsReturn() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\"}");
		// The click at 160,160 is Reset: the wallpaper screen then draws no texture at all, the
		// title screen falls back to the panorama and wallpaperPath is saved empty.
		String output = run("key 59", "click 160 160", "render", "key 256", "render");
		assertTrue(frame(output, 1).contains("text \"Wallpaper reset to the default background\""), output);
		assertFalse(frame(output, 1).contains("texture"), output);
		assertTrue(frame(output, 2).contains(PANORAMA), output);
		assertTrue(config().contains("\"wallpaperPath\":\"\""), config());
	}

	@Test
	void doneAndEscapeReturnToParentKeepingChanges() throws Exception {
		// Screens: [0] title, [1] Options, [2] wallpaper, [3] Options after Done at 160,200, [4]
		// wallpaper, [5] Options after escape. Both the mode change and the Enabled toggle must be
		// saved.
		String output = run("click 160 130", "key 59", "click 160 100", "click 160 200", "key 59", "click 160 50", "key 256");
		String[] screens = output.lines().filter(line -> line.startsWith("screen: ")).toArray(String[]::new);
		assertTrue(screens[3].startsWith("screen: Options..."), output);
		assertTrue(screens[5].startsWith("screen: Options..."), output);
		assertTrue(config().contains("\"displayMode\":\"FIT\"") && config().contains("\"enabled\":false"), config());
	}

	@Test
	void wallpaperNamedInConfigLoadsWhenBackgroundIsFirstDrawn() throws Exception {
		saveWallpaper("{\"wallpaperPath\": \"wallpaper.png\"}");
		// The image is moved out before start-up, so the load at launch finds nothing even though
		// config.json names the file.
		Path image = Files.move(backgrounds.resolve("wallpaper.png"), dir.resolve("later.png"));
		Process host = start(null);
		StringBuilder output = new StringBuilder();
		// Unlike runWithDialog, the input stays open between the two renders, so each write is
		// flushed and the output is read line by line as it arrives.
		try (Writer input = new OutputStreamWriter(host.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader printed = host.inputReader()) {
			input.write("render\n");
			input.flush();
			String line;
			// Reading up to "end frame" makes sure the host has finished frame 1 before the file
			// is put back.
			do {
				line = printed.readLine();
				output.append(line).append('\n');
			} while (!"end frame".equals(line));
			// The first frame is drawn: the wallpaper file appears only now.
			Files.move(image, backgrounds.resolve("wallpaper.png"));
			// After quit the host exits and closes its output, which ends the lines stream below.
			input.write("render\nquit\n");
			input.flush();
			printed.lines().forEach(rest -> output.append(rest).append('\n'));
		}
		// Frame 1 falls back to the panorama and frame 2 shows the wallpaper, so a missing file is
		// retried when the background is drawn, not only at start-up.
		assertTrue(frame(output.toString(), 1).contains(PANORAMA), output::toString);
		assertTrue(frame(output.toString(), 2).contains(WALLPAPER_TEXTURE), output::toString);
	}
}
