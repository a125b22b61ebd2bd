// Stand-in for Minecraft's LocalPlayer: prints overlay messages and keeps the last one.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
	public Component lastOverlayMessage;

	public void sendOverlayMessage(Component message) {
		this.lastOverlayMessage = message;
		System.out.println(message.getString());
	}
}
