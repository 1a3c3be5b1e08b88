// Stand-in for Minecraft's NativeImage: an image file decoded for real (by ImageIO), with its true size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
	private BufferedImage pixels;
	private final int width;
	private final int height;

	private class_1011(BufferedImage pixels) {
		this.pixels = pixels;
		this.width = pixels.getWidth();
		this.height = pixels.getHeight();
	}

	public static class_1011 method_4309(InputStream stream) throws IOException {
		BufferedImage pixels = ImageIO.read(stream);
		if (pixels == null) {
			throw new IOException("Bad image data");
		}
		return new class_1011(pixels);
	}

	public int method_4307() {
		return width;
	}

	public int method_4323() {
		return height;
	}

	@Override
	public void close() {
		// Closing only drops the pixel reference here, while Minecraft's NativeImage frees its
		// native memory.
		pixels = null;
	}
}
