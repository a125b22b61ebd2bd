// Stand-in for Minecraft's KeyMapping: a named key binding that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final List<KeyMapping> ALL = new ArrayList<>();
	private final String name;
	private final Category category;
	private int key;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.name = name;
		this.key = key;
		this.category = category;
		ALL.add(this);
	}

	/**
	 * This takes a raw int code and checks every mapping, whereas Minecraft's click takes an
	 * InputConstants.Key.
	 */
	public static void click(int key) {
		for (KeyMapping mapping : ALL) {
			if (mapping.key == key) {
				mapping.clickCount++;
			}
		}
	}

	public boolean consumeClick() {
		if (this.clickCount == 0) {
			return false;
		}
		this.clickCount--;
		return true;
	}

	public String getName() {
		return this.name;
	}

	public Category getCategory() {
		return this.category;
	}

	public int getKey() {
		return this.key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
