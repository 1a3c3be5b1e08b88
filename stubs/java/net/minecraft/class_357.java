/*
 * Stand-in for Minecraft's SliderWidget: a click sets the value from the mouse's x across the track
 * (4 px in from each edge), applies it when it changed, and relabels it.
 */
package net.minecraft;

public abstract class class_357 extends class_339 {
	protected double field_22753;

	public class_357(int x, int y, int width, int height, class_2561 text, double value) {
		super(x, y, width, height, text);
		this.field_22753 = value;
	}

	protected abstract void method_25346();

	protected abstract void method_25344();

	@Override
	void onClick(double mouseX, double mouseY) {
		double old = field_22753;
		field_22753 = Math.min(1.0, Math.max(0.0, (mouseX - (x + 4)) / (width - 8)));
		if (old != field_22753) {
			method_25344();
		}
		method_25346();
	}
}
