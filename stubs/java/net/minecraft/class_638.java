// Stand-in for Minecraft's ClientWorld: set on the client while the player is in a world.
package net.minecraft;

public class class_638 {
}
