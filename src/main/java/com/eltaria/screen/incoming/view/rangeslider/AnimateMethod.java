/*
 * Declares a marker annotation with no elements, allowed only on methods.
 */
package com.eltaria.screen.incoming.view.rangeslider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SOURCE retention drops it at compilation, so reflection never sees it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface AnimateMethod {
}
