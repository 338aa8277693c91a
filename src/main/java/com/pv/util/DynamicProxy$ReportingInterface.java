package com.pv.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation giving the name by which instances of the annotated class or interface are reported.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicProxy$ReportingInterface {
	/**
	 * An empty name makes getReportingName fall back to the annotated type's simple name.
	 */
	String name() default "";
}
