// Stand-in for Mixin's @Mixin; nothing here weaves mixins.
package org.spongepowered.asm.mixin;

public @interface Mixin {
	Class<?>[] value();
}
