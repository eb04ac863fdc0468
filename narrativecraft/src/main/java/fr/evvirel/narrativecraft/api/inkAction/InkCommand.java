/*
 * A runtime-visible class annotation that declares an ink command's keyword and syntax.
 * Description defaults to empty and side defaults to SERVER. Subclasses of an annotated class
 * inherit it.
 */
package fr.evvirel.narrativecraft.api.inkAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InkCommand {
    String keyword();
    String description() default "";
    String syntax();
    Side side() default Side.SERVER;
}
