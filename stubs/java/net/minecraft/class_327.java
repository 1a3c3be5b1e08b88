// Stand-in for Minecraft's TextRenderer: there are no fonts; class_332 prints each text it is given.
package net.minecraft;

public class class_327 {
}
