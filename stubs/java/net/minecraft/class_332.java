/*
 * Stand-in for Minecraft's DrawContext. There is no renderer: each call prints one line of the frame,
 * so that a person can read what the screen shows.
 */
package net.minecraft;

public class class_332 {
	private final class_1060 textures;

	public class_332(class_1060 textures) {
		this.textures = textures;
	}

	public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
		class_1043 registered = textures.get(texture);
		String image = registered == null ? "none registered"
			: "image " + registered.image().method_4307() + "x" + registered.image().method_4323();
		System.out.printf("texture %s (%s) at %d,%d size %dx%d%n", texture, image, x, y, width, height);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		System.out.printf("fill %d,%d to %d,%d color %08X%n", x1, y1, x2, y2, color);
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		System.out.printf("text \"%s\" centered at %d,%d color %06X%n", text.getString(), centerX, y, color);
	}
}
