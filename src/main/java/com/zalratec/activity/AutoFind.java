/*
 * Read by reflection at run time, so it must keep RUNTIME retention; id is the view's resource id.
 */
package com.zalratec.activity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A view field that BaseActivity.setContentLayout fills with findViewById(id). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFind {
	int id();
}
