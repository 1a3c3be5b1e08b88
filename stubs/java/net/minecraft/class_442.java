/*
 * Stand-in for Minecraft's TitleScreen: its own background (the panorama texture, which the stand-in
 * has no image for) and one button that opens a plain menu screen. Escape does not close it.
 */
package net.minecraft;

public class class_442 extends class_437 {
	private static final class_2960 PANORAMA = class_2960.method_60655("minecraft", "textures/gui/title/background/panorama_0.png");

	public class_442() {
		super(class_2561.method_43471("menu.title"));
	}

	@Override
	protected void method_25426() {
		method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"),
			button -> field_22787.method_1507(new class_437(class_2561.method_43471("menu.options")) {
			})).method_46434(field_22789 / 2 - 100, field_22790 / 2, 200, 20).method_46431());
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25290(class_10799.field_56883, PANORAMA, 0, 0, 0.0F, 0.0F, field_22789, field_22790, field_22789, field_22790);
	}

	@Override
	public void method_25419() {
	}
}
