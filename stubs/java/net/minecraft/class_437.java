/*
 * Stand-in for Minecraft's Screen: a title, a size, its widgets and the default menu background,
 * drawn as one dark fill. Its Fabric key listeners (ScreenKeyboardEvents) are made anew at each init.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.event.Event;

public class class_437 {
	protected class_310 field_22787;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;
	protected final class_2561 field_22785;
	public Event<ScreenKeyboardEvents.AfterKeyPress> afterKeyPress = new Event<>();
	private final List<class_339> widgets = new ArrayList<>();

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public void init(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22789 = width;
		this.field_22790 = height;
		this.field_22793 = client.field_1772;
		this.afterKeyPress = new Event<>();
		this.widgets.clear();
		method_25426();
	}

	protected void method_25426() {
	}

	protected <T extends class_339> T method_37063(T widget) {
		widgets.add(widget);
		return widget;
	}

	/**
	 * The fill is the same with or without a world, whereas Minecraft's background changes once a
	 * world is loaded.
	 */
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(0, 0, field_22789, field_22790, 0xFF202020);
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_339 widget : widgets) {
			widget.render(context);
		}
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void click(double mouseX, double mouseY) {
		for (class_339 widget : widgets) {
			if (widget.field_22763 && widget.isMouseOver(mouseX, mouseY)) {
				widget.onClick(mouseX, mouseY);
				return;
			}
		}
	}
}
