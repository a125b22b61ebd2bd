// Stand-in for Fabric API's level-render events.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
	public static final Event<AfterTranslucentFeatures> AFTER_TRANSLUCENT_FEATURES = new Event<>(handlers -> context -> handlers.forEach(handler -> handler.afterTranslucentFeatures(context)));

	public interface AfterTranslucentFeatures {
		void afterTranslucentFeatures(LevelRenderContext context);
	}
}
