package com.evernote.android.multishotcamera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * Builds a CameraPreference tree from an XML resource. Tag names are class names in this package;
 * children of a PreferenceGroup are added to it.
 */
public final class PreferenceInflater {
   private final Context context;

   public PreferenceInflater(Context context) {
      this.context = context;
   }

   public final CameraPreference inflate(int resId) {
      final XmlResourceParser parser = context.getResources().getXml(resId);
      final AttributeSet attrs = Xml.asAttributeSet(parser);
      final ArrayList<CameraPreference> stack = new ArrayList<CameraPreference>();
      CameraPreference root = null;
      try {
         for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
               final CameraPreference preference = newPreference(parser.getName(), attrs);
               if (stack.isEmpty()) {
                  root = preference;
               } else {
                  ((PreferenceGroup) stack.get(stack.size() - 1)).addPreference(preference);
               }
               stack.add(preference);
            } else if (type == XmlPullParser.END_TAG) {
               stack.remove(stack.size() - 1);
            }
         }
      } catch (Exception e) {
         throw new IllegalStateException("Error inflating camera preferences", e);
      } finally {
         parser.close();
      }
      return root;
   }

   private CameraPreference newPreference(String tagName, AttributeSet attrs) throws Exception {
      final String className = tagName.indexOf('.') >= 0 ? tagName : getClass().getPackage().getName() + "." + tagName;
      final Constructor<?> constructor = Class.forName(className).getConstructor(Context.class, AttributeSet.class);
      return (CameraPreference) constructor.newInstance(context, attrs);
   }
}
