// Stand-in for Minecraft's InputConstants: the key type that a key mapping names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	public enum Type {
		KEYSYM
	}
}
