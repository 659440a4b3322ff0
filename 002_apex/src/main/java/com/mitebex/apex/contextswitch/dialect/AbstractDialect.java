/*
 * Holds the per-instance archive suffix for every dialect, falling back to a class default when it
 * is null or empty.
 */
package com.mitebex.apex.contextswitch.dialect;

import com.mitebex.apex.contextswitch.generator.AbstractGenerator;

public abstract class AbstractDialect implements DBDialect {
	private String arcSuffix;
	
	public static boolean guard;
	
	private static final String defaultArcSuffix;
	
	
	static {
		defaultArcSuffix = "";
	}
	
	@Override
	public String getArcSuffix() {
		if (arcSuffix == null || arcSuffix.length() <= 0) 
			arcSuffix = defaultArcSuffix;
		// When the static guard is set, each call also flips the static AbstractGenerator.z.
		if (guard)	AbstractGenerator.z = !AbstractGenerator.z;
		return arcSuffix;
	}
	
	public void setArcSuffix(String arcSuffix) {
		this.arcSuffix = arcSuffix;
	}
	
}
