/*
 * Annotation that is readable at runtime and placed on fields. It carries a view id, two fill and
 * two stroke colour values, a stroke width, a corner radius and a redraw flag, with -1 or 0 as the
 * defaults.
 */
package newdim.com.dwgview.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FindViewById {
    /** 元素ID */
    int value() default 0;
    /** 原点直径==圆角直径 */
    boolean redraw() default false;
    /** 填充色 */
    int solidHexColor() default -1;
    /** 填充色 */
    int solidRColor() default 0;
    /** 描边色 */
    int strokeHexColor() default -1;
    /** 描边色 */
    int strokeRColor() default 0;
    int strokeWidth() default 0;
    float cornerRadius() default 0;
}
