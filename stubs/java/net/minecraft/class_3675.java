// Stand-in for Minecraft's InputUtil and its key Type (class_307); field_1668 is KEYSYM, a GLFW key code.
package net.minecraft;

public class class_3675 {
	public enum class_307 {
		field_1668
	}
}
