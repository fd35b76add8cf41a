// Stand-in for Forge's net.minecraftforge.fml.common.Mod annotation (marks the mod's main class).
package net.minecraftforge.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
