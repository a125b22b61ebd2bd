/*
 * Hooks the game's item-frame submit so that, just before the map picture goes to
 * MapRenderer.render, MapTerrainRenderer adds its terrain for that frame, using the same frame
 * state, pose stack and submit collector.
 */
package com.bravonix.voxymapterrain.mixin;

import com.bravonix.voxymapterrain.render.MapTerrainRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;
import net.minecraft.client.renderer.entity.state.ItemFrameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemFrameRenderer.class)
public class ItemFrameRendererMixin {
	// Where the game submits the map, the pose is in map pixel space (0..128)
	@Inject(
		method = "submit(Lnet/minecraft/client/renderer/entity/state/ItemFrameRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/MapRenderer;render")
	)
	public void voxyMapTerrain$submitTerrain(ItemFrameRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo info) {
		// Nothing is cancelled, so the vanilla map still draws after this. The camera state and
		// callback info are not used.
		MapTerrainRenderer.getInstance().submitItemFrameTerrain(state, poseStack, collector);
	}
}
