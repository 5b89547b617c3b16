/*
 * Holds the reflected isSet, getter, unsetter and setter methods for one field.
 */
package com.evernote.client.andrcli;

import java.lang.reflect.Method;

final class AccessorMethods {
	public Method getter;
	public Method setter;
	public Method unsetter;
	public Method isSetter;
	
	public AccessorMethods() {
		getter = isSetter = setter = unsetter = null;
	}
}
