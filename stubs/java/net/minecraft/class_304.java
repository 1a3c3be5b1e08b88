/*
 * Stand-in for Minecraft's KeyBinding and its Category (class_11900): a GLFW key that counts its
 * presses while no screen is open. The bound-key text is the key's character.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
	/** The bindings registered through Fabric's KeyBindingHelper. */
	public static final List<class_304> REGISTERED = new ArrayList<>();

	private final int code;
	private int timesPressed;

	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.code = code;
	}

	static void press(int code) {
		for (class_304 binding : REGISTERED) {
			if (binding.code == code) {
				binding.timesPressed++;
			}
		}
	}

	public boolean method_1436() {
		if (timesPressed == 0) {
			return false;
		}
		timesPressed--;
		return true;
	}

	public boolean method_1417(class_11908 input) {
		return input.key() == code;
	}

	public class_2561 method_16007() {
		return class_2561.method_43470(code > 32 && code < 127 ? String.valueOf((char) code) : "key " + code);
	}

	public record class_11900(class_2960 id) {
		public static class_11900 method_74698(class_2960 id) {
			return new class_11900(id);
		}
	}
}
