// Stand-in for Minecraft's @GameTest: a game test method, run on its own region of the level.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** The structure template; the stand-in loads none, every region starts empty. */
    String template() default "";
}
