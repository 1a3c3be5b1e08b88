// Stand-in for Minecraft's NativeImageBackedTexture: a texture holding its image, which closing closes.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 implements AutoCloseable {
	private final class_1011 image;

	public class_1043(Supplier<String> name, class_1011 image) {
		this.image = image;
	}

	class_1011 image() {
		return image;
	}

	@Override
	public void close() {
		image.close();
	}
}
