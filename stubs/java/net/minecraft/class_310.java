/*
 * Stand-in for the Minecraft client (MinecraftClient), not the game. It keeps the open screen, the
 * world, the textures and the key bindings; its thread runs the ticks, the tasks posted with execute
 * and the commands typed on standard input, which stand in for the window, keyboard and mouse:
 *   key N      press GLFW key N        click X Y   left click at GUI coordinates
 *   render     draw and print a frame  join/leave  enter a world / leave it for the title screen
 *   wait N     let N ticks pass        quit
 */
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
	private static class_310 instance;

	public class_437 field_1755;
	public class_638 field_1687;
	public final class_327 field_1772 = new class_327();
	private final class_1060 textureManager = new class_1060();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final int width;
	private final int height;

	public class_310(int width, int height) {
		this.width = width;
		this.height = height;
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_1060 method_1531() {
		return textureManager;
	}

	/** Runs the task on the client thread at the next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** There are no resource packs to reload, so the reload is done at once. */
	public CompletableFuture<Void> method_1521() {
		System.out.println("resources reloaded");
		return CompletableFuture.completedFuture(null);
	}

	/** With no world, closing every screen opens the title screen. */
	public void method_1507(class_437 screen) {
		if (screen == null && field_1687 == null) {
			screen = new class_442();
		}
		field_1755 = screen;
		if (screen == null) {
			System.out.println("screen: none");
			return;
		}
		System.out.println("screen: " + screen.field_22785.getString() + " (" + screen.getClass().getName() + ")");
		screen.init(this, width, height);
		for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) {
			listener.afterInit(this, screen, width, height);
		}
	}

	public void run(InputStream input) throws IOException, InterruptedException {
		method_1507(null);
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		for (String line; (line = reader.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
					case "key" -> pressKey(Integer.parseInt(words[1]));
					case "click" -> {
						if (field_1755 != null) {
							field_1755.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
						}
					}
					case "render" -> render();
					case "join" -> {
						field_1687 = new class_638();
						method_1507(null);
					}
					case "leave" -> {
						field_1687 = null;
						method_1507(null);
					}
					case "wait" -> {
						for (int i = Integer.parseInt(words[1]); i > 1; i--) {
							tick();
							Thread.sleep(50);
						}
					}
					case "quit" -> {
						return;
					}
					case "" -> {
					}
					default -> System.out.println("unknown command: " + line);
				}
			} catch (RuntimeException e) {
				System.out.println("bad command: " + line + " (" + e + ")");
			}
			tick();
		}
	}

	private void tick() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
		for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
			listener.onEndTick(this);
		}
	}

	/** An open screen takes the key (Escape closes it); with none, the key bindings take it. */
	private void pressKey(int key) {
		class_437 screen = field_1755;
		if (screen != null) {
			if (key == 256) {
				screen.method_25419();
			}
			for (var listener : screen.afterKeyPress.listeners()) {
				listener.afterKeyPress(screen, new class_11908(key));
			}
		} else if (key == 256 && field_1687 != null) {
			method_1507(new class_437(class_2561.method_43471("menu.game")) {
			});
		} else {
			class_304.press(key);
		}
	}

	private void render() {
		String screen = field_1755 == null ? "no screen" : field_1755.field_22785.getString();
		System.out.println("frame " + width + "x" + height + (field_1687 == null ? "" : " in world") + ": " + screen);
		if (field_1755 != null) {
			class_332 context = new class_332(textureManager);
			field_1755.method_25420(context, 0, 0, 0.0F);
			field_1755.method_25394(context, 0, 0, 0.0F);
		}
		System.out.println("end frame");
	}
}
