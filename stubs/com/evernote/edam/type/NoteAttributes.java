// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;

/**
 * Holds a note's optional attributes as a Thrift-style struct. Strings and applicationData count
 * as set when non-null. Each numeric field keeps its own IsSet flag, so unsetting it keeps the old
 * value but hides it from equals, hashCode, compareTo and toString. The generic isSet,
 * getFieldValue and setFieldValue switch on _Fields and call the typed accessors. compareTo and
 * toString walk _Fields in id order through those generic methods.
 */
public class NoteAttributes implements TBase<NoteAttributes, NoteAttributes._Fields> {
  private long subjectDate;
  private boolean subjectDateIsSet;
  private double latitude;
  private boolean latitudeIsSet;
  private double longitude;
  private boolean longitudeIsSet;
  private double altitude;
  private boolean altitudeIsSet;
  private String author;
  private String source;
  private String sourceURL;
  private String sourceApplication;
  private long shareDate;
  private boolean shareDateIsSet;
  private String placeName;
  private String contentClass;
  private LazyMap applicationData;
  private long taskDate;
  private boolean taskDateIsSet;
  private long taskCompleteDate;
  private boolean taskCompleteDateIsSet;
  private long taskDueDate;
  private boolean taskDueDateIsSet;

  public NoteAttributes() {
  }

  public long getSubjectDate() {
    return this.subjectDate;
  }

  public NoteAttributes setSubjectDate(long subjectDate) {
    this.subjectDate = subjectDate;
    this.subjectDateIsSet = true;
    return this;
  }

  public boolean isSetSubjectDate() {
    return this.subjectDateIsSet;
  }

  public void unsetSubjectDate() {
    this.subjectDateIsSet = false;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public NoteAttributes setLatitude(double latitude) {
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

  public NoteAttributes setLongitude(double longitude) {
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

  public NoteAttributes setAltitude(double altitude) {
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

  public String getAuthor() {
    return this.author;
  }

  public NoteAttributes setAuthor(String author) {
    this.author = author;
    return this;
  }

  public boolean isSetAuthor() {
    return this.author != null;
  }

  public void unsetAuthor() {
    this.author = null;
  }

  public String getSource() {
    return this.source;
  }

  public NoteAttributes setSource(String source) {
    this.source = source;
    return this;
  }

  public boolean isSetSource() {
    return this.source != null;
  }

  public void unsetSource() {
    this.source = null;
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  public NoteAttributes setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
    return this;
  }

  public boolean isSetSourceURL() {
    return this.sourceURL != null;
  }

  public void unsetSourceURL() {
    this.sourceURL = null;
  }

  public String getSourceApplication() {
    return this.sourceApplication;
  }

  public NoteAttributes setSourceApplication(String sourceApplication) {
    this.sourceApplication = sourceApplication;
    return this;
  }

  public boolean isSetSourceApplication() {
    return this.sourceApplication != null;
  }

  public void unsetSourceApplication() {
    this.sourceApplication = null;
  }

  public long getShareDate() {
    return this.shareDate;
  }

  public NoteAttributes setShareDate(long shareDate) {
    this.shareDate = shareDate;
    this.shareDateIsSet = true;
    return this;
  }

  public boolean isSetShareDate() {
    return this.shareDateIsSet;
  }

  public void unsetShareDate() {
    this.shareDateIsSet = false;
  }

  public String getPlaceName() {
    return this.placeName;
  }

  public NoteAttributes setPlaceName(String placeName) {
    this.placeName = placeName;
    return this;
  }

  public boolean isSetPlaceName() {
    return this.placeName != null;
  }

  public void unsetPlaceName() {
    this.placeName = null;
  }

  public String getContentClass() {
    return this.contentClass;
  }

  public NoteAttributes setContentClass(String contentClass) {
    this.contentClass = contentClass;
    return this;
  }

  public boolean isSetContentClass() {
    return this.contentClass != null;
  }

  public void unsetContentClass() {
    this.contentClass = null;
  }

  public LazyMap getApplicationData() {
    return this.applicationData;
  }

  public NoteAttributes setApplicationData(LazyMap applicationData) {
    this.applicationData = applicationData;
    return this;
  }

  public boolean isSetApplicationData() {
    return this.applicationData != null;
  }

  public void unsetApplicationData() {
    this.applicationData = null;
  }

  public long getTaskDate() {
    return this.taskDate;
  }

  public NoteAttributes setTaskDate(long taskDate) {
    this.taskDate = taskDate;
    this.taskDateIsSet = true;
    return this;
  }

  public boolean isSetTaskDate() {
    return this.taskDateIsSet;
  }

  public void unsetTaskDate() {
    this.taskDateIsSet = false;
  }

  public long getTaskCompleteDate() {
    return this.taskCompleteDate;
  }

  public NoteAttributes setTaskCompleteDate(long taskCompleteDate) {
    this.taskCompleteDate = taskCompleteDate;
    this.taskCompleteDateIsSet = true;
    return this;
  }

  public boolean isSetTaskCompleteDate() {
    return this.taskCompleteDateIsSet;
  }

  public void unsetTaskCompleteDate() {
    this.taskCompleteDateIsSet = false;
  }

  public long getTaskDueDate() {
    return this.taskDueDate;
  }

  public NoteAttributes setTaskDueDate(long taskDueDate) {
    this.taskDueDate = taskDueDate;
    this.taskDueDateIsSet = true;
    return this;
  }

  public boolean isSetTaskDueDate() {
    return this.taskDueDateIsSet;
  }

  public void unsetTaskDueDate() {
    this.taskDueDateIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NoteAttributes)) {
      return false;
    }
    NoteAttributes that = (NoteAttributes) o;
    return (subjectDateIsSet == that.subjectDateIsSet && (!subjectDateIsSet || subjectDate == that.subjectDate))
        && (latitudeIsSet == that.latitudeIsSet && (!latitudeIsSet || latitude == that.latitude))
        && (longitudeIsSet == that.longitudeIsSet && (!longitudeIsSet || longitude == that.longitude))
        && (altitudeIsSet == that.altitudeIsSet && (!altitudeIsSet || altitude == that.altitude))
        && (Objects.equals(author, that.author))
        && (Objects.equals(source, that.source))
        && (Objects.equals(sourceURL, that.sourceURL))
        && (Objects.equals(sourceApplication, that.sourceApplication))
        && (shareDateIsSet == that.shareDateIsSet && (!shareDateIsSet || shareDate == that.shareDate))
        && (Objects.equals(placeName, that.placeName))
        && (Objects.equals(contentClass, that.contentClass))
        && (Objects.equals(applicationData, that.applicationData))
        && (taskDateIsSet == that.taskDateIsSet && (!taskDateIsSet || taskDate == that.taskDate))
        && (taskCompleteDateIsSet == that.taskCompleteDateIsSet && (!taskCompleteDateIsSet || taskCompleteDate == that.taskCompleteDate))
        && (taskDueDateIsSet == that.taskDueDateIsSet && (!taskDueDateIsSet || taskDueDate == that.taskDueDate));
  }

  @Override
  public int hashCode() {
    return Objects.hash(subjectDateIsSet ? subjectDate : null, latitudeIsSet ? Double.valueOf(latitude) : null, longitudeIsSet ? Double.valueOf(longitude) : null, altitudeIsSet ? Double.valueOf(altitude) : null, author, source, sourceURL, sourceApplication, shareDateIsSet ? shareDate : null, placeName, contentClass, applicationData, taskDateIsSet ? taskDate : null, taskCompleteDateIsSet ? taskCompleteDate : null, taskDueDateIsSet ? taskDueDate : null);
  }

  public enum _Fields implements TFieldIdEnum {
    SUBJECTDATE((short) 1, "subjectDate"),
    LATITUDE((short) 2, "latitude"),
    LONGITUDE((short) 3, "longitude"),
    ALTITUDE((short) 4, "altitude"),
    AUTHOR((short) 5, "author"),
    SOURCE((short) 6, "source"),
    SOURCEURL((short) 7, "sourceURL"),
    SOURCEAPPLICATION((short) 8, "sourceApplication"),
    SHAREDATE((short) 9, "shareDate"),
    PLACENAME((short) 10, "placeName"),
    CONTENTCLASS((short) 11, "contentClass"),
    APPLICATIONDATA((short) 12, "applicationData"),
    TASKDATE((short) 13, "taskDate"),
    TASKCOMPLETEDATE((short) 14, "taskCompleteDate"),
    TASKDUEDATE((short) 15, "taskDueDate");
    private final short id;
    private final String fieldName;

    _Fields(short id, String fieldName) {
      this.id = id;
      this.fieldName = fieldName;
    }

    public static _Fields findByThriftId(int id) {
      for (_Fields f : values()) {
        if (f.id == id) {
          return f;
        }
      }
      return null;
    }

    public short getThriftFieldId() {
      return id;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    Map<_Fields, FieldMetaData> m = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    m.put(_Fields.SUBJECTDATE, new FieldMetaData("subjectDate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    m.put(_Fields.LATITUDE, new FieldMetaData("latitude", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
    m.put(_Fields.LONGITUDE, new FieldMetaData("longitude", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
    m.put(_Fields.ALTITUDE, new FieldMetaData("altitude", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.DOUBLE)));
    m.put(_Fields.AUTHOR, new FieldMetaData("author", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.SOURCE, new FieldMetaData("source", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.SOURCEURL, new FieldMetaData("sourceURL", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.SOURCEAPPLICATION, new FieldMetaData("sourceApplication", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.SHAREDATE, new FieldMetaData("shareDate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    m.put(_Fields.PLACENAME, new FieldMetaData("placeName", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.CONTENTCLASS, new FieldMetaData("contentClass", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.TASKDATE, new FieldMetaData("taskDate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    m.put(_Fields.TASKCOMPLETEDATE, new FieldMetaData("taskCompleteDate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    // The map gets no APPLICATIONDATA entry, so metaDataMap.get(_Fields.APPLICATIONDATA) gives
    // null in this stub, unlike the generated class, which describes every field, applicationData
    // included, as a struct.
    m.put(_Fields.TASKDUEDATE, new FieldMetaData("taskDueDate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(m);
    FieldMetaData.addStructMetaDataMap(NoteAttributes.class, metaDataMap);
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public boolean isSet(_Fields field) {
    // A null field fails here with a NullPointerException from the switch, unlike the generated
    // class, which checks for null first and throws IllegalArgumentException.
    switch (field) {
      case SUBJECTDATE:
        return isSetSubjectDate();
      case LATITUDE:
        return isSetLatitude();
      case LONGITUDE:
        return isSetLongitude();
      case ALTITUDE:
        return isSetAltitude();
      case AUTHOR:
        return isSetAuthor();
      case SOURCE:
        return isSetSource();
      case SOURCEURL:
        return isSetSourceURL();
      case SOURCEAPPLICATION:
        return isSetSourceApplication();
      case SHAREDATE:
        return isSetShareDate();
      case PLACENAME:
        return isSetPlaceName();
      case CONTENTCLASS:
        return isSetContentClass();
      case APPLICATIONDATA:
        return isSetApplicationData();
      case TASKDATE:
        return isSetTaskDate();
      case TASKCOMPLETEDATE:
        return isSetTaskCompleteDate();
      case TASKDUEDATE:
        return isSetTaskDueDate();
      default:
        throw new IllegalStateException();
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
      case SUBJECTDATE:
        return getSubjectDate();
      case LATITUDE:
        return getLatitude();
      case LONGITUDE:
        return getLongitude();
      case ALTITUDE:
        return getAltitude();
      case AUTHOR:
        return getAuthor();
      case SOURCE:
        return getSource();
      case SOURCEURL:
        return getSourceURL();
      case SOURCEAPPLICATION:
        return getSourceApplication();
      case SHAREDATE:
        return getShareDate();
      case PLACENAME:
        return getPlaceName();
      case CONTENTCLASS:
        return getContentClass();
      case APPLICATIONDATA:
        return getApplicationData();
      case TASKDATE:
        return getTaskDate();
      case TASKCOMPLETEDATE:
        return getTaskCompleteDate();
      case TASKDUEDATE:
        return getTaskDueDate();
      default:
        throw new IllegalStateException();
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case SUBJECTDATE:
        if (value == null) {
          unsetSubjectDate();
        } else {
          setSubjectDate((Long) value);
        }
        break;
      case LATITUDE:
        if (value == null) {
          unsetLatitude();
        } else {
          setLatitude((Double) value);
        }
        break;
      case LONGITUDE:
        if (value == null) {
          unsetLongitude();
        } else {
          setLongitude((Double) value);
        }
        break;
      case ALTITUDE:
        if (value == null) {
          unsetAltitude();
        } else {
          setAltitude((Double) value);
        }
        break;
      case AUTHOR:
        if (value == null) {
          unsetAuthor();
        } else {
          setAuthor((String) value);
        }
        break;
      case SOURCE:
        if (value == null) {
          unsetSource();
        } else {
          setSource((String) value);
        }
        break;
      case SOURCEURL:
        if (value == null) {
          unsetSourceURL();
        } else {
          setSourceURL((String) value);
        }
        break;
      case SOURCEAPPLICATION:
        if (value == null) {
          unsetSourceApplication();
        } else {
          setSourceApplication((String) value);
        }
        break;
      case SHAREDATE:
        if (value == null) {
          unsetShareDate();
        } else {
          setShareDate((Long) value);
        }
        break;
      case PLACENAME:
        if (value == null) {
          unsetPlaceName();
        } else {
          setPlaceName((String) value);
        }
        break;
      case CONTENTCLASS:
        if (value == null) {
          unsetContentClass();
        } else {
          setContentClass((String) value);
        }
        break;
      case APPLICATIONDATA:
        if (value == null) {
          unsetApplicationData();
        } else {
          setApplicationData((LazyMap) value);
        }
        break;
      case TASKDATE:
        if (value == null) {
          unsetTaskDate();
        } else {
          setTaskDate((Long) value);
        }
        break;
      case TASKCOMPLETEDATE:
        if (value == null) {
          unsetTaskCompleteDate();
        } else {
          setTaskCompleteDate((Long) value);
        }
        break;
      case TASKDUEDATE:
        if (value == null) {
          unsetTaskDueDate();
        } else {
          setTaskDueDate((Long) value);
        }
        break;
      default:
        throw new IllegalStateException();
    }
  }

  public void clear() {
    unsetSubjectDate();
    unsetLatitude();
    unsetLongitude();
    unsetAltitude();
    unsetAuthor();
    unsetSource();
    unsetSourceURL();
    unsetSourceApplication();
    unsetShareDate();
    unsetPlaceName();
    unsetContentClass();
    unsetApplicationData();
    unsetTaskDate();
    unsetTaskCompleteDate();
    unsetTaskDueDate();
  }

  public NoteAttributes deepCopy() {
    // Copies by a Java serialization round trip, unlike the generated class, which copies field by
    // field through a copy constructor; here any failure to serialize or read back is rethrown as
    // IllegalStateException.
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(this);
      out.close();
      return (NoteAttributes) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public int compareTo(NoteAttributes other) {
    for (_Fields f : _Fields.values()) {
      int c = Boolean.compare(isSet(f), other.isSet(f));
      if (c == 0 && isSet(f)) {
        c = TBaseHelper.compareTo(getFieldValue(f), other.getFieldValue(f));
      }
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  // These types travel as Serializable here; the Thrift wire form is not used.
  public void read(TProtocol iprot) throws TException {
    throw new TException("Thrift wire form not supported");
  }

  public void write(TProtocol oprot) throws TException {
    throw new TException("Thrift wire form not supported");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("NoteAttributes(");
    for (_Fields field : _Fields.values()) {
      if (!isSet(field)) continue;
      if (sb.charAt(sb.length() - 1) != '(') sb.append(", ");
      sb.append(field.getFieldName()).append(':');
      Object value = getFieldValue(field);
      if (value instanceof byte[]) TBaseHelper.toString(java.nio.ByteBuffer.wrap((byte[]) value), sb);
      else sb.append(value);
    }
    return sb.append(')').toString();
  }
}
