/*
 * Adds the same wallpaper hook to class_442's own method_25420, with no isTitleMenuContext check,
 * so any successful render replaces that screen's background. Extending class_437 makes
 * field_22789 and field_22790 reachable directly, without @Shadow; the constructor exists only to
 * satisfy that superclass.
 */
package belvoro.mod.gg.client.mixin;

import belvoro.mod.gg.client.CustomWallpaperBackgroundRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {
    protected TitleScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Needed because ScreenBackgroundMixin hooks only class_437's method_25420, which class_442's
     * own version skips unless it calls super.
     */
    @Inject(at = @At("HEAD"), method = "method_25420", cancellable = true)
    private void onRenderBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        try {
            if (CustomWallpaperBackgroundRenderer.render(context, this.field_22789, this.field_22790)) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Never break vanilla background rendering.
        }
    }
}
