/*
 * Supplies the SHARED_CONTEXT_ONLY and USER_PREFERENCE_FILE values that the base class reads by
 * field name.
 */
package com.braneren.scaless.version;

public class SharedContextManager extends SharedContextManagerCore
{
	public static final boolean SHARED_CONTEXT_ONLY 			= true;
	public static final String USER_PREFERENCE_FILE				= "preferenceslite";	
}
