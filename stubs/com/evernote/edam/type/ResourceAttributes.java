// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

public class ResourceAttributes implements Serializable {
  private String sourceURL;
  private long timestamp;
  private boolean timestampIsSet;
  private double latitude;
  private boolean latitudeIsSet;
  private double longitude;
  private boolean longitudeIsSet;
  private double altitude;
  private boolean altitudeIsSet;
  private String cameraMake;
  private String cameraModel;
  private String fileName;
  private boolean attachment;
  private boolean attachmentIsSet;
  private LazyMap applicationData;

  public ResourceAttributes() {
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  public ResourceAttributes setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
    return this;
  }

  public boolean isSetSourceURL() {
    return this.sourceURL != null;
  }

  public void unsetSourceURL() {
    this.sourceURL = null;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public ResourceAttributes setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    this.timestampIsSet = true;
    return this;
  }

  public boolean isSetTimestamp() {
    return this.timestampIsSet;
  }

  public void unsetTimestamp() {
    this.timestampIsSet = false;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public ResourceAttributes setLatitude(double latitude) {
    this.latitude = latitude;
    this.latitudeIsSet = true;
    return this;
  }

  public boolean isSetLatitude() {
    return this.latitudeIsSet;
  }

  public void unsetLatitude() {
    this.latitudeIsSet = false;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public ResourceAttributes setLongitude(double longitude) {
    this.longitude = longitude;
    this.longitudeIsSet = true;
    return this;
  }

  public boolean isSetLongitude() {
    return this.longitudeIsSet;
  }

  public void unsetLongitude() {
    this.longitudeIsSet = false;
  }

  public double getAltitude() {
    return this.altitude;
  }

  public ResourceAttributes setAltitude(double altitude) {
    this.altitude = altitude;
    this.altitudeIsSet = true;
    return this;
  }

  public boolean isSetAltitude() {
    return this.altitudeIsSet;
  }

  public void unsetAltitude() {
    this.altitudeIsSet = false;
  }

  public String getCameraMake() {
    return this.cameraMake;
  }

  public ResourceAttributes setCameraMake(String cameraMake) {
    this.cameraMake = cameraMake;
    return this;
  }

  public boolean isSetCameraMake() {
    return this.cameraMake != null;
  }

  public void unsetCameraMake() {
    this.cameraMake = null;
  }

  public String getCameraModel() {
    return this.cameraModel;
  }

  public ResourceAttributes setCameraModel(String cameraModel) {
    this.cameraModel = cameraModel;
    return this;
  }

  public boolean isSetCameraModel() {
    return this.cameraModel != null;
  }

  public void unsetCameraModel() {
    this.cameraModel = null;
  }

  public String getFileName() {
    return this.fileName;
  }

  public ResourceAttributes setFileName(String fileName) {
    this.fileName = fileName;
    return this;
  }

  public boolean isSetFileName() {
    return this.fileName != null;
  }

  public void unsetFileName() {
    this.fileName = null;
  }

  public boolean isAttachment() {
    return this.attachment;
  }

  public ResourceAttributes setAttachment(boolean attachment) {
    this.attachment = attachment;
    this.attachmentIsSet = true;
    return this;
  }

  public boolean isSetAttachment() {
    return this.attachmentIsSet;
  }

  public void unsetAttachment() {
    this.attachmentIsSet = false;
  }

  public LazyMap getApplicationData() {
    return this.applicationData;
  }

  public ResourceAttributes setApplicationData(LazyMap applicationData) {
    this.applicationData = applicationData;
    return this;
  }

  public boolean isSetApplicationData() {
    return this.applicationData != null;
  }

  public void unsetApplicationData() {
    this.applicationData = null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourceAttributes)) {
      return false;
    }
    ResourceAttributes that = (ResourceAttributes) o;
    return (Objects.equals(sourceURL, that.sourceURL))
        && (timestampIsSet == that.timestampIsSet && (!timestampIsSet || timestamp == that.timestamp))
        && (latitudeIsSet == that.latitudeIsSet && (!latitudeIsSet || latitude == that.latitude))
        && (longitudeIsSet == that.longitudeIsSet && (!longitudeIsSet || longitude == that.longitude))
        && (altitudeIsSet == that.altitudeIsSet && (!altitudeIsSet || altitude == that.altitude))
        && (Objects.equals(cameraMake, that.cameraMake))
        && (Objects.equals(cameraModel, that.cameraModel))
        && (Objects.equals(fileName, that.fileName))
        && (attachmentIsSet == that.attachmentIsSet && (!attachmentIsSet || attachment == that.attachment))
        && (Objects.equals(applicationData, that.applicationData));
  }

  @Override
  public int hashCode() {
    return Objects.hash(sourceURL, timestampIsSet ? timestamp : null, latitudeIsSet ? Double.valueOf(latitude) : null, longitudeIsSet ? Double.valueOf(longitude) : null, altitudeIsSet ? Double.valueOf(altitude) : null, cameraMake, cameraModel, fileName, attachmentIsSet ? attachment : null, applicationData);
  }
}
