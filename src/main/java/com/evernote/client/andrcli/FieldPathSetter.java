package com.evernote.client.andrcli;

import org.apache.thrift.TBase;
import org.apache.thrift.TEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TType;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// setFieldByPath()
//

public final class FieldPathSetter {
	/**
	 * Walks a slash-separated path of field names starting at note. Every component but the last
	 * must be a struct field, which is created if unset. The last component is set from val, or
	 * unset when val is null. Names are matched case-insensitively.
	 */
	public static void setFieldByPath(PrintStream out, String fieldPath, TBase note, 
										String val) throws IllegalAccessException, 
										InstantiationException, NoSuchFieldException, 
										NoSuchMethodException, InvocationTargetException {
		// Split the field specifiers
		String[] components = fieldPath.split("/");
		TBase rootObj = note;

		// Look through all of the components except the last one. We expect to find a
		// a structure whereby we can change the last component (the real field to edit)
		int abco = 0; 		// Array Base Component Offset
		// With a one-component path this loop never runs, abco stays 0, and components[0] is the
		// field to edit.
		for (; abco < components.length - 1; ++abco) {
			Map<String, FieldMetaData> fieldMap = getFieldMetaData(out, rootObj);

			String compName = components[abco];
			// Lower-cased because getFieldMetaData keys its map by lower-cased field names.
			compName = compName.toLowerCase();
			FieldMetaData fmd = fieldMap.get(compName);
			if (fmd == null) {
				out.printf("Unknown component(%s) in field specifier(%s)\n", compName, fieldPath);
				throw new IllegalArgumentException("Base field specifier");
			}
			// This isn't the *last* component, so it had *better* be a struct.
			// (how else will it have child elements)
			if (fmd.valueMetaData.isStruct() == false) {
				out.printf("Component(%s) in field specifier(%s) is not a struct\n", compName, fieldPath);
				throw new IllegalArgumentException("Component not a struct");
			}
			try {
				// Get the accessors for this data element
				StructMetaData sd = (StructMetaData)fmd.valueMetaData;
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, sd.structClass);
				
				// Set up for the next component in line
				if ((Boolean)am.isSetter.invoke(rootObj) == true) {
					// Since the member is already set, we just move to that data element
					rootObj = (TBase)am.getter.invoke(rootObj);
				} else {
					// Data element is not set yet, build new one
					TBase kappa = (TBase)sd.structClass.newInstance();
					// The new child is attached to its parent before descending, so the final
					// write lands inside the note's tree.
					am.setter.invoke(rootObj, kappa);
					rootObj = kappa;
				}
			} catch (Exception ex) {
				out.printf("%s while moving to next component object, field(%s): %s\n", ex.getClass().getName(), fmd.fieldName, ex.toString());
				throw ex;
			}
		}
		
		// Now hammer out the final component
		Map<String, FieldMetaData> fieldMap = getFieldMetaData(out, rootObj);
		String compName = components[abco];
		compName = compName.toLowerCase();
		FieldMetaData fmd = fieldMap.get(compName);
		if (fmd == null) {
			out.printf("Unknown field(%s) at end of specifier(%s)\n", compName, fieldPath);
			throw new IllegalArgumentException("Unknown field at end of specfier");
		}
		// The cases are Thrift TType codes: 16 ENUM, 12 STRUCT, 8 I32, 10 I64, 11 STRING, 2 BOOL.
		switch (fmd.valueMetaData.type) {
			case 16: {	// Enum
				Class<? extends TEnum> et = ((EnumMetaData)fmd.valueMetaData).enumClass;
				// Build an accessor
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, et);

				// Handle an unset
				if (val == null) {
					unsetField(out, fieldPath, am.unsetter, rootObj);
				} else {
					setEnumField(out, fieldPath, val, am.setter, rootObj, et);
				}
			} break;
			// A struct field can only be unset here; a non-null val only prints a message.
			case 12: { // Structure (cannot be set from a string)
				Class<? extends TBase> st = ((StructMetaData)fmd.valueMetaData).structClass;
				// Getters, setters, etc.
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, st);
				if (val == null) {
					unsetField(out, fieldPath, am.unsetter, rootObj);
				} else {
					out.printf("Field is a structure, cannot set from string\n");
				}
			} break;
			case 8: { // i32
				// Getters, setters, etc.
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, int.class);

				if (val == null) {
					unsetField(out, fieldPath, am.unsetter, rootObj);
				} else {
					setIntField(out, fieldPath, val, am.setter, rootObj);
				}
			} break;
			case 10: { // signed 64-bit (also accepts timestamps)
				// Getters, setters, etc.
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, long.class);
				if (val == null) {
					unsetField(out, fieldPath, am.unsetter, rootObj);
				} else {
					setLongField(out, fieldPath, val, am.setter, rootObj);
				}

			} break;
			case 11: { // string
				// Getters, setters, etc.
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, String.class);
				if (val == null) {
					unsetField(out, fieldPath, am.unsetter, rootObj);
				} else {
					setStringField(out, fieldPath, val, am.setter, rootObj);
				}
			} break;
			case 2: { // boolean
				// Getters, setters, etc.
				AccessorMethods am = buildAccessors(out, rootObj, fmd.fieldName, boolean.class);
				if (val == null) {
					unsetField(out, fieldPath, am.unsetter, rootObj);
				} else {
					setBooleanField(out, fieldPath, val, am.setter, rootObj);
				}				
			} break;
			// Other types, such as lists, maps, sets and doubles, only print a message and change
			// nothing.
			default:
				out.println("Sorry, field has data type that is currently unsupported");
				break;
		}
		return;
	}
	
	/**
	 * For field "title" this looks up isSetTitle, getTitle (isTitle for boolean), unsetTitle and
	 * setTitle(fieldType). All four must exist, even when the caller uses only one; a missing one
	 * throws NoSuchMethodException.
	 */
	private static AccessorMethods buildAccessors(PrintStream out, TBase thisObj, 
								String fieldName, Class<?> fieldType) 
								throws NoSuchMethodException {
		AccessorMethods am = new AccessorMethods();
		
		// Upcase the desired field
		String upName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
		String accName = null;
		
		Class<?> klass = thisObj.getClass();
	
		// Getter for isSet...
		try {
			accName = "isSet" + upName;
			am.isSetter = klass.getMethod(accName);
		} catch (NoSuchMethodException ex) { 
			out.printf("No isSet function found(%s) for field(%s)\n", accName, fieldName);
			throw ex; }
		catch (Exception ex) {
			out.printf("%s determining isSet method for field(%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
			throw ex;
		}
		
		// Getter...
		try {
			if (boolean.class.isAssignableFrom(fieldType)) {
				accName = "is" + upName;
			} else {	
				accName = "get" + upName;
			}
			am.getter = klass.getMethod(accName);
		} catch (NoSuchMethodException ex) {
			out.printf("No getter function found(%s) for field(%s)\n", accName, fieldName);
			throw ex; 
		} catch (Exception ex) {
			out.printf("%s determining getter method for field(%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
			throw ex;
		}
		// Unsetter...
		try {
			accName = "unset" + upName;
			am.unsetter = klass.getMethod(accName);
		} catch (NoSuchMethodException e) {
			out.printf("No unsetter function found(%s) for field(%s)\n", accName, fieldName);
			throw e; }
		catch (Exception ex) {
			out.printf("%s determining unsetter method for field(%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
			throw ex;
		}
		
		// Setter
		try {
			accName = "set" + upName;
			// The parameter type must match fieldType exactly, so a primitive int setter is not
			// found through Integer.class.
			am.setter = klass.getMethod(accName, fieldType);
		} catch (NoSuchMethodException ex) { 
			out.printf("No setter function found(%s) for field(%s)\n", accName, fieldName);
			throw ex; }
		catch (Exception ex) {
			out.printf("%s determining setter method for field(%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
			throw ex;
		}
		
		return am;
	}
	
	// Make me some field meta-data
	@SuppressWarnings("unchecked")
	private static Map<String, FieldMetaData> getFieldMetaData(PrintStream out, TBase note) 
			throws IllegalAccessException, NoSuchFieldException {
		
		Map<String, FieldMetaData> fieldMap = new HashMap<String, FieldMetaData>();
		Class<?> klass = note.getClass();
		try {
			// First get the type info directly
			Map<? extends Object, FieldMetaData> tmp =
				(Map<? extends Object, FieldMetaData>)klass.getField("metaDataMap").get(null);

			// Loop through all the objects
			for (FieldMetaData fmd : tmp.values()) {
				fieldMap.put(fmd.fieldName.toLowerCase(), fmd);
			}
			
			// Next enumerate all of the "get..." and "is..." methods
			// Make sure we have an entry for each one
			Method[] methods = note.getClass().getMethods();
			for (int i = 0; i < methods.length; ++i) {
				String mn = methods[i].getName();
				// Skipped so that isSetTitle does not add a boolean entry named "setTitle".
				if (mn.startsWith("isSet") && mn.length() > 5) {
					continue;
				} else if (mn.startsWith("is") && mn.length() > 2) {	
					String vn = mn.substring(2, 3).toLowerCase() + mn.substring(3);
					if (!fieldMap.containsKey(vn.toLowerCase())) {
						// Not in the meta-data map: treat it as a plain boolean
						FieldValueMetaData tf = new FieldValueMetaData(TType.BOOL);
						// A boolean entry added this way still needs the full accessor set in
						// buildAccessors before it can be edited.
						FieldMetaData mfd = new FieldMetaData(vn, (byte) 0, tf);
						fieldMap.put(vn.toLowerCase(), mfd);
					}
					continue;
				} else if (mn.startsWith("get") && mn.length() > 3) {
					String vn = mn.substring(3,  4).toLowerCase() + mn.substring(4);
					if (!fieldMap.containsKey(vn.toLowerCase())) {
						// Not in the meta-data map: only int and long getters are used
						Class<?> rt = methods[i].getReturnType();
						byte dataType;
						if (int.class.isAssignableFrom(rt)) {
							dataType = TType.I32;
						} else if (long.class.isAssignableFrom(rt)) {
							dataType = TType.I64;
						} else {
							// Getters returning anything other than int or long get no entry, so
							// they cannot be addressed by path.
							continue;	// We're out of luck.
						}
						FieldValueMetaData tf =
							new FieldValueMetaData(dataType);
						FieldMetaData mfd = new FieldMetaData(vn, (byte) 0, tf);
						fieldMap.put(vn.toLowerCase(), mfd);
					}
				}
			}
				
			return fieldMap;
			
		} catch (Exception ex) {
			out.printf("%s while getting field meta-data for %s: %s\n", ex.getClass().getName(), note.getClass().getName(), ex.getMessage());
			throw ex;
		}		
	}	

	
	/**
	 * Failures are printed and not rethrown, so the caller cannot tell whether the unset worked.
	 */
	private static void unsetField(PrintStream out, String fieldName, Method unsetFunc, TBase thisObject) {
		try {
			unsetFunc.invoke(thisObject);
			out.printf("Unset %s\n", fieldName);
		} catch (Exception ex) {
			out.printf("%s while unsetting(%s): %s\n", ex.getClass().getName(), fieldName, ex.toString());
		}
		return;
	}
	
	private static void setBooleanField(PrintStream out, String fieldName, String val, Method setFunc, TBase thisObject) {
		try {
			// Any text other than "true", in any case, gives false and never fails.
			boolean b = Boolean.parseBoolean(val);
			setFunc.invoke(thisObject, b);
			out.printf("%s set to %b\n", fieldName, b);
		} catch (Exception ex) {
			out.printf("%s updating value for (%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
		}
	}
	
	private static void setIntField(PrintStream out, String fieldName, String val, Method setFunc, TBase thisObject) {
		try {
			// Non-numeric or out-of-range text prints the NumberFormatException and leaves the
			// field unchanged.
			int i = Integer.parseInt(val);
			setFunc.invoke(thisObject, i);
			out.printf("%s set to %d\n", fieldName, i);
		} catch (Exception ex) {
			out.printf("%s updating value for (%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
		}
	}
	
	private static void setLongField(PrintStream out, String fieldName, String val, Method setFunc, TBase thisObject) {
		// Accepts either yyyyMMddTHHmmss, read in the default time zone, or a plain millisecond
		// count.
		Pattern dtsPatten = Pattern.compile("^([0-9]{4})([0-9]{2})([0-9]{2})T([0-9]{2})([0-9]{2})([0-9]{2})$");
		try {
			long ltime;
			Matcher m = dtsPatten.matcher(val);
			if (m.matches()) {
				// We need to create a calendar to parse all this
				Calendar cal = Calendar.getInstance();
				int year = Integer.parseInt(m.group(1));
				int month = Integer.parseInt(m.group(2)) - 1;		// Java wants months 0-11
				int day = Integer.parseInt(m.group(3));
				int hour = Integer.parseInt(m.group(4));
				int minute = Integer.parseInt(m.group(5));
				int second = Integer.parseInt(m.group(6));
				// Calendar is lenient by default, so an out-of-range part such as month 13 rolls
				// into the next year instead of failing.
				cal.set(year, month, day, hour, minute, second);
				cal.set(Calendar.MILLISECOND, 0);
				ltime = cal.getTimeInMillis();
			} else {
				ltime = Long.parseLong(val);
			}
			setFunc.invoke(thisObject, ltime);
			out.printf("%s set to %d\n", fieldName, ltime);
		} catch (Exception ex) {
			out.printf("%s updating value for (%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
		}
	}
	
	private static void setStringField(PrintStream out, String fieldName, String val, Method setFunc, TBase thisObject) {
		try {
			// From setFieldByPath, val is never null here, since null means unset.
			if (val == null) {
				val = "";
			}
			setFunc.invoke(thisObject, val);
			out.printf("%s set to \"%s\"\n", fieldName, val);
		} catch (Exception ex) {
			out.printf("%s updating value for (%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
		}
	}
	
	// The enum class value of the enum object is passed in.
	private static void setEnumField(PrintStream out, String fieldName, String val, Method setFunc, TBase thisObject, Class<?> enumType) {
		
		Method valueOfFunc = null;
		Method valuesFunc = null;
		
		try {
			valuesFunc = enumType.getMethod("values");
			valueOfFunc = enumType.getMethod("valueOf", String.class);

		} catch (Exception ex) {
			out.printf("%s getting enum classes for enum %s: %s", ex.getClass().getName(), enumType.getName(), ex.getMessage());
		}

		Object[] enums;
		Object enumValue;
		try {
			// valueOf needs the exact, case-sensitive constant name. An unknown name fails, and
			// the handler below then lists the valid choices.
			enumValue = valueOfFunc.invoke(null, val);
			if (enumValue == null) {
				throw new IllegalArgumentException("Bad enum value(" + val + ")");
			}
			// The enum class must implement TEnum for this cast.
			setFunc.invoke(thisObject, (TEnum)enumValue);
		} catch (Exception ex) {
			// Print an error and the possible values
			out.printf("%s updating value for (%s): %s\n", ex.getClass().getName(), fieldName, ex.getMessage());
			out.printf("  Valid choices:\n");
			try {
				// We need to discover what the possible choices are for this enum type
				enums = (TEnum[])valuesFunc.invoke(null);
				for (Object e : enums) {
					out.printf("    %s\n", e.toString());
				}
			} catch (Exception nex) {
				out.printf("Failed getting choices: %s\n", nex);
			}
		}
	}
}
