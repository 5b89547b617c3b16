/*
 * AppConfig reads each constant as "build." plus its lowercased name, such as build.revision.
 */
package com.evernote.config;

/** Facts about the build, kept in the settings file. */
public enum BuildProperty {
  REVISION, BUILD_TYPE
}
