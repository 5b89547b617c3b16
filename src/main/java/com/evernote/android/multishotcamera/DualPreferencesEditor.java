/*
 * Editor over the two SharedPreferences stores of a PreferenceRouter, holding one editor for each.
 * Each put asks PreferenceRouter.isPrimaryKey which store owns the key. clear and remove go to
 * both stores, so a key is gone wherever it lived. Both editors are opened once in the
 * constructor, so every put made through this object stays pending until commit or apply.
 */
package com.evernote.android.multishotcamera;

import android.content.SharedPreferences;

import java.util.Set;

// writes each key to one of two preference files, chosen by the key
final class DualPreferencesEditor implements SharedPreferences.Editor {
   final PreferenceRouter preferences;
   private SharedPreferences.Editor primaryEditor;
   private SharedPreferences.Editor secondaryEditor;

   DualPreferencesEditor(PreferenceRouter router) {
      this.preferences = router;
      // Editors are opened for both stores even if only one receives changes, so every commit or
      // apply writes both.
      this.primaryEditor = router.primaryPreferences.edit();
      this.secondaryEditor = router.secondaryPreferences.edit();
   }

   @Override
   public final void apply() {
      // Unlike the usual asynchronous apply, this commits both editors on the calling thread and
      // discards their results.
      this.primaryEditor.commit();
      this.secondaryEditor.commit();
   }

   @Override
   public final SharedPreferences.Editor clear() {
      this.primaryEditor.clear();
      this.secondaryEditor.clear();
      return this;
   }

   @Override
   public final boolean commit() {
      // Both commits run before the results are combined, so a failed primary write does not skip
      // the secondary one; the result is true only when both succeed.
      boolean primaryCommitted = this.primaryEditor.commit();
      boolean secondaryCommitted = this.secondaryEditor.commit();
      return primaryCommitted && secondaryCommitted;
   }

   @Override
   public final SharedPreferences.Editor putBoolean(String key, boolean value) {
      if(PreferenceRouter.isPrimaryKey(key)) {
         this.primaryEditor.putBoolean(key, value);
      } else {
         this.secondaryEditor.putBoolean(key, value);
      }

      return this;
   }

   @Override
   public final SharedPreferences.Editor putFloat(String key, float value) {
      if(PreferenceRouter.isPrimaryKey(key)) {
         this.primaryEditor.putFloat(key, value);
      } else {
         this.secondaryEditor.putFloat(key, value);
      }

      return this;
   }

   @Override
   public final SharedPreferences.Editor putInt(String key, int value) {
      if(PreferenceRouter.isPrimaryKey(key)) {
         this.primaryEditor.putInt(key, value);
      } else {
         this.secondaryEditor.putInt(key, value);
      }

      return this;
   }

   @Override
   public final SharedPreferences.Editor putLong(String key, long value) {
      if(PreferenceRouter.isPrimaryKey(key)) {
         this.primaryEditor.putLong(key, value);
      } else {
         this.secondaryEditor.putLong(key, value);
      }

      return this;
   }

   @Override
   public final SharedPreferences.Editor putStringSet(String key, Set values) {
      // String sets are rejected for every key with UnsupportedOperationException, before any
      // routing.
      throw new UnsupportedOperationException();
   }

   @Override
   public final SharedPreferences.Editor putString(String key, String value) {
      if(PreferenceRouter.isPrimaryKey(key)) {
         this.primaryEditor.putString(key, value);
      } else {
         this.secondaryEditor.putString(key, value);
      }

      return this;
   }

   @Override
   public final SharedPreferences.Editor remove(String key) {
      this.primaryEditor.remove(key);
      this.secondaryEditor.remove(key);
      return this;
   }
}
