/*
 * Retained at runtime so that reflective code can read a field's maximum length (default 0) and
 * not-null flag (default false).
 */
package com.calbedex.v2.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckField {
    
    public int maxLength() default 0;
    public boolean notNull() default false;
   
    
}
