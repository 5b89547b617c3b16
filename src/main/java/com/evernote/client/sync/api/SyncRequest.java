/*
 * Describes one sync job: a token, login info, the service class to run and a Bundle of extras.
 * toBundle flattens it into keyed values plus the nested extras; fromBundle rebuilds login info
 * and loads the class by name but leaves the token null. equals and hashCode use login info,
 * service class and a sorted text form of the extras, never the token.
 */
package com.evernote.client.sync.api;

import android.os.Bundle;
import android.util.Log;

import com.evernote.client.session.LoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class SyncRequest {
   private String mToken;
   private LoginInfo mLoginInfo;
   private Class mSyncServiceClass;
   private Bundle mExtras;
   /**
    * Taken once in the constructor, so later changes to the mExtras bundle do not reach equals or
    * hashCode.
    */
   private String mExtrasString;

   public SyncRequest(String token, LoginInfo info, Class clazz, Bundle extras) {
      this.mToken = token;
      this.mLoginInfo = info;
      this.mSyncServiceClass = clazz;
      this.mExtras = extras;
      this.mExtrasString = this.extrasToString();
   }

   private SyncRequest(LoginInfo li, Class clazz, Bundle extras) {
      this((String)null, li, clazz, extras);
   }

   public final Bundle toBundle() {
      Bundle bundle = new Bundle();
      // Absent login info writes null strings and port 0; fromBundle then rebuilds login info only
      // when both username and host are non-null.
      bundle.putString("com.evernote.food.SyncRequest.Username", this.mLoginInfo == null ? null : this.mLoginInfo.getUsername());
      bundle.putString("com.evernote.food.SyncRequest.ServiceHost", this.mLoginInfo == null ? null : this.mLoginInfo.getServiceHost());
      bundle.putInt("com.evernote.food.SyncRequest.ServicePort", this.mLoginInfo == null ? 0 : this.mLoginInfo.getServicePort().intValue());
      bundle.putString("com.evernote.food.SyncRequest.SyncClassName", this.mSyncServiceClass != null ? this.mSyncServiceClass.getName() : null);
      bundle.putBundle("com.evernote.food.SyncRequest.Extras", this.mExtras);
      return bundle;
   }

   public static SyncRequest fromBundle(Bundle bundle) {
      String username = bundle.getString("com.evernote.food.SyncRequest.Username");
      String serviceHost = bundle.getString("com.evernote.food.SyncRequest.ServiceHost");
      int servicePort = bundle.getInt("com.evernote.food.SyncRequest.ServicePort");
      // Only username, host and port travel in the bundle, so the other LoginInfo string arguments
      // are null; a missing port key reads back as 0.
      LoginInfo loginInfo = username != null && serviceHost != null ? new LoginInfo(false, username, (String)null, serviceHost, (String)null, (String)null, Integer.valueOf(servicePort)) : null;
      String className = bundle.getString("com.evernote.food.SyncRequest.SyncClassName");
      Class serviceClass = null;

      // An unknown class name is logged and leaves serviceClass null instead of aborting the
      // conversion.
      try {
         serviceClass = className == null ? null : Class.forName(className);
      } catch (ClassNotFoundException e) {
         Log.e("SyncRequest", "Cannot load sync service class: " + className);
      }

      Bundle extras = bundle.getBundle("com.evernote.food.SyncRequest.Extras");
      return new SyncRequest(loginInfo, serviceClass, extras);
   }

   public final String getToken() {
      return this.mToken;
   }

   public final LoginInfo getLoginInfo() {
      return this.mLoginInfo;
   }

   public final Class getSyncServiceClass() {
      return this.mSyncServiceClass;
   }

   public final Bundle getExtras() {
      return this.mExtras;
   }

   public final String describe() {
      return "SyncRequest{, mLoginInfo=" + this.mLoginInfo + ", mSyncServiceClass=" + this.mSyncServiceClass + ", mExtras=" + this.extrasToString() + "}";
   }

   @Override
   public final String toString() {
      // Rebuilds the extras text on each call, so it shows the bundle as it is now, which can
      // differ from the cached mExtrasString.
      return "SyncRequest{mToken='" + this.mToken + '\'' + ", mLoginInfo=" + this.mLoginInfo + ", mSyncServiceClass=" + this.mSyncServiceClass + ", mExtras=" + this.extrasToString() + "}";
   }

   // One "key=value" line per extra, sorted by key.
   private String extrasToString() {
      String result;
      // Null and empty bundles give the same text, so equals treats them as matching extras.
      if (this.mExtras != null && !this.mExtras.isEmpty()) {
         ArrayList keys = new ArrayList(this.mExtras.keySet());
         // Sorting removes dependence on bundle key order: extras a=1 and b=2 give the same text
         // whichever was put first.
         Collections.sort(keys);
         StringBuilder builder = new StringBuilder();
         Iterator iterator = keys.iterator();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            builder.append(key);
            builder.append('=');
            // append goes through String.valueOf, so a null value prints as null and other values
            // by their toString.
            builder.append(this.mExtras.get(key));
            builder.append('\n');
         }

         result = builder.toString();
      } else {
         result = "";
      }

      return result;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else if (other != null && this.getClass() == other.getClass()) {
         SyncRequest request = (SyncRequest)other;
         // Extras match when their sorted key=value texts match; mToken is never compared.
         if (!this.mExtrasString.equals(request.mExtrasString)) {
            result = false;
         } else if (this.mLoginInfo != null && !this.mLoginInfo.equals(request.mLoginInfo)) {
            result = false;
         } else if (this.mLoginInfo == null && request.mLoginInfo != null) {
            result = false;
         } else if (this.mSyncServiceClass != null) {
            result = this.mSyncServiceClass.equals(request.mSyncServiceClass);
         } else {
            result = this.mSyncServiceClass == null && request.mSyncServiceClass == null;
         }
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      int loginHash = this.mLoginInfo == null ? 0 : this.mLoginInfo.hashCode();
      int classHash = this.mSyncServiceClass == null ? 0 : this.mSyncServiceClass.hashCode();
      // Expands to 961*loginHash + 31*classHash + extras hash, built from the same fields equals
      // compares, so equal requests hash alike.
      int result = 31 * loginHash + classHash;
      return result * 31 + this.mExtrasString.hashCode();
   }
}
