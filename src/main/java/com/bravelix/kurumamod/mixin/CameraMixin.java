package com.bravelix.kurumamod.mixin;

import com.bravelix.kurumamod.client.CarChaseCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Repositions the camera for the chase view. Runs at the very end of {@link Camera#setup},
 * so the chase placement replaces whatever position setup chose.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

	@Shadow
	protected abstract void setPosition(Vec3 pos);

	/**
	 * Injecting at TAIL lets this run after vanilla placement, so it overrides third-person
	 * offsets rather than being overwritten by them.
	 */
	@Inject(method = "setup", at = @At("TAIL"))
	private void kurumamod$placeChaseCamera(BlockGetter level, Entity entity, boolean detached,
			boolean mirrored, float partialTick, CallbackInfo ci) {
		// A null placement means the chase view is not active, so the position chosen by setup is
		// left as it is.
		Vec3 pos = CarChaseCamera.placement((Camera) (Object) this, partialTick);
		if (pos != null) {
			this.setPosition(pos);
		}
	}
}
