// Stand-in for Fabric API's KeyMappingHelper: keeps the key mappings that mods register.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	public static final List<KeyMapping> REGISTERED = new ArrayList<>();

	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		REGISTERED.add(mapping);
		return mapping;
	}
}
