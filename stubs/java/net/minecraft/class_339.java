// Stand-in for Minecraft's ClickableWidget: a rectangle with a message, drawn as a fill and its text.
package net.minecraft;

public abstract class class_339 {
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	private class_2561 message;
	public boolean field_22763 = true;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	abstract void onClick(double mouseX, double mouseY);

	void render(class_332 context) {
		// This stub draws a fill and centered text itself, while Minecraft's ClickableWidget
		// leaves drawing to each subclass.
		context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
		context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2,
			field_22763 ? 0xFFFFFF : 0xA0A0A0);
	}
}
