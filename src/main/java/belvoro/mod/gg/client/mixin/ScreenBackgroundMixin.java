/*
 * Hooks the start of class_437's method_25420 for every screen that reaches it. The background is
 * replaced only when CustomWallpaperClient.isTitleMenuContext accepts the screen and
 * CustomWallpaperBackgroundRenderer.render returns true; otherwise the original method runs. The
 * shadowed fields give the hook the client reference and the screen width and height.
 */
package belvoro.mod.gg.client.mixin;

import belvoro.mod.gg.client.CustomWallpaperBackgroundRenderer;
import belvoro.mod.gg.client.CustomWallpaperClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public abstract class ScreenBackgroundMixin {
    @Shadow @Final protected class_310 field_22787;
    @Shadow public int field_22789;
    @Shadow public int field_22790;

    @Inject(at = @At("HEAD"), method = "method_25420", cancellable = true)
    private void renderCustomWallpaperBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        try {
            // The cast goes through Object because the mixin class is not a subtype of class_437
            // when compiled.
            class_437 screen = (class_437) (Object) this;

            if (!CustomWallpaperClient.isTitleMenuContext(this.field_22787, screen)) {
                return;
            }

            // A false result lets the rest of the original background code run.
            if (CustomWallpaperBackgroundRenderer.render(context, this.field_22789, this.field_22790)) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Never break vanilla background rendering.
        }
    }
}
