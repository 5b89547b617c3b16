// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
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

public class Note implements TBase<Note, Note._Fields> {
  private String guid;
  private String title;
  private String content;
  private byte[] contentHash;
  private int contentLength;
  private boolean contentLengthIsSet;
  private long created;
  private boolean createdIsSet;
  private long updated;
  private boolean updatedIsSet;
  private long deleted;
  private boolean deletedIsSet;
  private boolean active;
  private boolean activeIsSet;
  private int updateSequenceNum;
  private boolean updateSequenceNumIsSet;
  private String notebookGuid;
  private List<String> tagGuids;
  private List<Resource> resources;
  private NoteAttributes attributes;
  private List<String> tagNames;

  public Note() {
  }

  public String getGuid() {
    return this.guid;
  }

  public Note setGuid(String guid) {
    this.guid = guid;
    return this;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public void unsetGuid() {
    this.guid = null;
  }

  public String getTitle() {
    return this.title;
  }

  public Note setTitle(String title) {
    this.title = title;
    return this;
  }

  public boolean isSetTitle() {
    return this.title != null;
  }

  public void unsetTitle() {
    this.title = null;
  }

  public String getContent() {
    return this.content;
  }

  public Note setContent(String content) {
    this.content = content;
    return this;
  }

  public boolean isSetContent() {
    return this.content != null;
  }

  public void unsetContent() {
    this.content = null;
  }

  public byte[] getContentHash() {
    return this.contentHash;
  }

  public Note setContentHash(byte[] contentHash) {
    this.contentHash = contentHash;
    return this;
  }

  public boolean isSetContentHash() {
    return this.contentHash != null;
  }

  public void unsetContentHash() {
    this.contentHash = null;
  }

  public int getContentLength() {
    return this.contentLength;
  }

  public Note setContentLength(int contentLength) {
    this.contentLength = contentLength;
    this.contentLengthIsSet = true;
    return this;
  }

  public boolean isSetContentLength() {
    return this.contentLengthIsSet;
  }

  public void unsetContentLength() {
    this.contentLengthIsSet = false;
  }

  public long getCreated() {
    return this.created;
  }

  public Note setCreated(long created) {
    this.created = created;
    this.createdIsSet = true;
    return this;
  }

  public boolean isSetCreated() {
    return this.createdIsSet;
  }

  public void unsetCreated() {
    this.createdIsSet = false;
  }

  public long getUpdated() {
    return this.updated;
  }

  public Note setUpdated(long updated) {
    this.updated = updated;
    this.updatedIsSet = true;
    return this;
  }

  public boolean isSetUpdated() {
    return this.updatedIsSet;
  }

  public void unsetUpdated() {
    this.updatedIsSet = false;
  }

  public long getDeleted() {
    return this.deleted;
  }

  public Note setDeleted(long deleted) {
    this.deleted = deleted;
    this.deletedIsSet = true;
    return this;
  }

  public boolean isSetDeleted() {
    return this.deletedIsSet;
  }

  public void unsetDeleted() {
    this.deletedIsSet = false;
  }

  public boolean isActive() {
    return this.active;
  }

  public Note setActive(boolean active) {
    this.active = active;
    this.activeIsSet = true;
    return this;
  }

  public boolean isSetActive() {
    return this.activeIsSet;
  }

  public void unsetActive() {
    this.activeIsSet = false;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public Note setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    this.updateSequenceNumIsSet = true;
    return this;
  }

  public boolean isSetUpdateSequenceNum() {
    return this.updateSequenceNumIsSet;
  }

  public void unsetUpdateSequenceNum() {
    this.updateSequenceNumIsSet = false;
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  public Note setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
    return this;
  }

  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  public void unsetNotebookGuid() {
    this.notebookGuid = null;
  }

  public List<String> getTagGuids() {
    return this.tagGuids;
  }

  public Note setTagGuids(List<String> tagGuids) {
    this.tagGuids = tagGuids;
    return this;
  }

  public boolean isSetTagGuids() {
    return this.tagGuids != null;
  }

  public void unsetTagGuids() {
    this.tagGuids = null;
  }

  public int getTagGuidsSize() {
    return this.tagGuids == null ? 0 : this.tagGuids.size();
  }

  public Iterator<String> getTagGuidsIterator() {
    return this.tagGuids == null ? null : this.tagGuids.iterator();
  }

  public void addToTagGuids(String elem) {
    if (this.tagGuids == null) {
      this.tagGuids = new ArrayList<String>();
    }
    this.tagGuids.add(elem);
  }

  public List<Resource> getResources() {
    return this.resources;
  }

  public Note setResources(List<Resource> resources) {
    this.resources = resources;
    return this;
  }

  public boolean isSetResources() {
    return this.resources != null;
  }

  public void unsetResources() {
    this.resources = null;
  }

  public int getResourcesSize() {
    return this.resources == null ? 0 : this.resources.size();
  }

  public Iterator<Resource> getResourcesIterator() {
    return this.resources == null ? null : this.resources.iterator();
  }

  public void addToResources(Resource elem) {
    if (this.resources == null) {
      this.resources = new ArrayList<Resource>();
    }
    this.resources.add(elem);
  }

  public NoteAttributes getAttributes() {
    return this.attributes;
  }

  public Note setAttributes(NoteAttributes attributes) {
    this.attributes = attributes;
    return this;
  }

  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public void unsetAttributes() {
    this.attributes = null;
  }

  public List<String> getTagNames() {
    return this.tagNames;
  }

  public Note setTagNames(List<String> tagNames) {
    this.tagNames = tagNames;
    return this;
  }

  public boolean isSetTagNames() {
    return this.tagNames != null;
  }

  public void unsetTagNames() {
    this.tagNames = null;
  }

  public int getTagNamesSize() {
    return this.tagNames == null ? 0 : this.tagNames.size();
  }

  public Iterator<String> getTagNamesIterator() {
    return this.tagNames == null ? null : this.tagNames.iterator();
  }

  public void addToTagNames(String elem) {
    if (this.tagNames == null) {
      this.tagNames = new ArrayList<String>();
    }
    this.tagNames.add(elem);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Note)) {
      return false;
    }
    Note that = (Note) o;
    return (Objects.equals(guid, that.guid))
        && (Objects.equals(title, that.title))
        && (Objects.equals(content, that.content))
        && (Arrays.equals(contentHash, that.contentHash))
        && (contentLengthIsSet == that.contentLengthIsSet && (!contentLengthIsSet || contentLength == that.contentLength))
        && (createdIsSet == that.createdIsSet && (!createdIsSet || created == that.created))
        && (updatedIsSet == that.updatedIsSet && (!updatedIsSet || updated == that.updated))
        && (deletedIsSet == that.deletedIsSet && (!deletedIsSet || deleted == that.deleted))
        && (activeIsSet == that.activeIsSet && (!activeIsSet || active == that.active))
        && (updateSequenceNumIsSet == that.updateSequenceNumIsSet && (!updateSequenceNumIsSet || updateSequenceNum == that.updateSequenceNum))
        && (Objects.equals(notebookGuid, that.notebookGuid))
        && (Objects.equals(tagGuids, that.tagGuids))
        && (Objects.equals(resources, that.resources))
        && (Objects.equals(attributes, that.attributes))
        && (Objects.equals(tagNames, that.tagNames));
  }

  @Override
  public int hashCode() {
    return Objects.hash(guid, title, content, Arrays.hashCode(contentHash), contentLengthIsSet ? contentLength : null, createdIsSet ? created : null, updatedIsSet ? updated : null, deletedIsSet ? deleted : null, activeIsSet ? active : null, updateSequenceNumIsSet ? updateSequenceNum : null, notebookGuid, tagGuids, resources, attributes, tagNames);
  }

  public enum _Fields implements TFieldIdEnum {
    GUID((short) 1, "guid"),
    TITLE((short) 2, "title"),
    CONTENT((short) 3, "content"),
    CONTENTHASH((short) 4, "contentHash"),
    CONTENTLENGTH((short) 5, "contentLength"),
    CREATED((short) 6, "created"),
    UPDATED((short) 7, "updated"),
    DELETED((short) 8, "deleted"),
    ACTIVE((short) 9, "active"),
    UPDATESEQUENCENUM((short) 10, "updateSequenceNum"),
    NOTEBOOKGUID((short) 11, "notebookGuid"),
    TAGGUIDS((short) 12, "tagGuids"),
    RESOURCES((short) 13, "resources"),
    ATTRIBUTES((short) 14, "attributes"),
    TAGNAMES((short) 15, "tagNames");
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
    m.put(_Fields.GUID, new FieldMetaData("guid", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.TITLE, new FieldMetaData("title", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.CONTENT, new FieldMetaData("content", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.CONTENTHASH, new FieldMetaData("contentHash", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.CONTENTLENGTH, new FieldMetaData("contentLength", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
    m.put(_Fields.CREATED, new FieldMetaData("created", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    m.put(_Fields.UPDATED, new FieldMetaData("updated", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    m.put(_Fields.DELETED, new FieldMetaData("deleted", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
    m.put(_Fields.ACTIVE, new FieldMetaData("active", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));
    m.put(_Fields.UPDATESEQUENCENUM, new FieldMetaData("updateSequenceNum", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
    m.put(_Fields.NOTEBOOKGUID, new FieldMetaData("notebookGuid", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    m.put(_Fields.TAGGUIDS, new FieldMetaData("tagGuids", TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new FieldValueMetaData(TType.STRING))));
    m.put(_Fields.RESOURCES, new FieldMetaData("resources", TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new FieldValueMetaData(TType.STRUCT))));
    m.put(_Fields.ATTRIBUTES, new FieldMetaData("attributes", TFieldRequirementType.OPTIONAL, new StructMetaData(TType.STRUCT, NoteAttributes.class)));
    m.put(_Fields.TAGNAMES, new FieldMetaData("tagNames", TFieldRequirementType.OPTIONAL, new ListMetaData(TType.LIST, new FieldValueMetaData(TType.STRING))));
    metaDataMap = Collections.unmodifiableMap(m);
    FieldMetaData.addStructMetaDataMap(Note.class, metaDataMap);
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public boolean isSet(_Fields field) {
    switch (field) {
      case GUID:
        return isSetGuid();
      case TITLE:
        return isSetTitle();
      case CONTENT:
        return isSetContent();
      case CONTENTHASH:
        return isSetContentHash();
      case CONTENTLENGTH:
        return isSetContentLength();
      case CREATED:
        return isSetCreated();
      case UPDATED:
        return isSetUpdated();
      case DELETED:
        return isSetDeleted();
      case ACTIVE:
        return isSetActive();
      case UPDATESEQUENCENUM:
        return isSetUpdateSequenceNum();
      case NOTEBOOKGUID:
        return isSetNotebookGuid();
      case TAGGUIDS:
        return isSetTagGuids();
      case RESOURCES:
        return isSetResources();
      case ATTRIBUTES:
        return isSetAttributes();
      case TAGNAMES:
        return isSetTagNames();
      default:
        throw new IllegalStateException();
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
      case GUID:
        return getGuid();
      case TITLE:
        return getTitle();
      case CONTENT:
        return getContent();
      case CONTENTHASH:
        return getContentHash();
      case CONTENTLENGTH:
        return getContentLength();
      case CREATED:
        return getCreated();
      case UPDATED:
        return getUpdated();
      case DELETED:
        return getDeleted();
      case ACTIVE:
        return isActive();
      case UPDATESEQUENCENUM:
        return getUpdateSequenceNum();
      case NOTEBOOKGUID:
        return getNotebookGuid();
      case TAGGUIDS:
        return getTagGuids();
      case RESOURCES:
        return getResources();
      case ATTRIBUTES:
        return getAttributes();
      case TAGNAMES:
        return getTagNames();
      default:
        throw new IllegalStateException();
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case GUID:
        if (value == null) {
          unsetGuid();
        } else {
          setGuid((String) value);
        }
        break;
      case TITLE:
        if (value == null) {
          unsetTitle();
        } else {
          setTitle((String) value);
        }
        break;
      case CONTENT:
        if (value == null) {
          unsetContent();
        } else {
          setContent((String) value);
        }
        break;
      case CONTENTHASH:
        if (value == null) {
          unsetContentHash();
        } else {
          setContentHash((byte[]) value);
        }
        break;
      case CONTENTLENGTH:
        if (value == null) {
          unsetContentLength();
        } else {
          setContentLength((Integer) value);
        }
        break;
      case CREATED:
        if (value == null) {
          unsetCreated();
        } else {
          setCreated((Long) value);
        }
        break;
      case UPDATED:
        if (value == null) {
          unsetUpdated();
        } else {
          setUpdated((Long) value);
        }
        break;
      case DELETED:
        if (value == null) {
          unsetDeleted();
        } else {
          setDeleted((Long) value);
        }
        break;
      case ACTIVE:
        if (value == null) {
          unsetActive();
        } else {
          setActive((Boolean) value);
        }
        break;
      case UPDATESEQUENCENUM:
        if (value == null) {
          unsetUpdateSequenceNum();
        } else {
          setUpdateSequenceNum((Integer) value);
        }
        break;
      case NOTEBOOKGUID:
        if (value == null) {
          unsetNotebookGuid();
        } else {
          setNotebookGuid((String) value);
        }
        break;
      case TAGGUIDS:
        if (value == null) {
          unsetTagGuids();
        } else {
          setTagGuids((List<String>) value);
        }
        break;
      case RESOURCES:
        if (value == null) {
          unsetResources();
        } else {
          setResources((List<Resource>) value);
        }
        break;
      case ATTRIBUTES:
        if (value == null) {
          unsetAttributes();
        } else {
          setAttributes((NoteAttributes) value);
        }
        break;
      case TAGNAMES:
        if (value == null) {
          unsetTagNames();
        } else {
          setTagNames((List<String>) value);
        }
        break;
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Each unset call here only clears the flag or nulls the reference, so primitive fields keep
   * their old values and getContentLength, getCreated, isActive and the like still return them
   * after clear. The generated Thrift clear also resets those primitives to zero or false.
   */
  public void clear() {
    unsetGuid();
    unsetTitle();
    unsetContent();
    unsetContentHash();
    unsetContentLength();
    unsetCreated();
    unsetUpdated();
    unsetDeleted();
    unsetActive();
    unsetUpdateSequenceNum();
    unsetNotebookGuid();
    unsetTagGuids();
    unsetResources();
    unsetAttributes();
    unsetTagNames();
  }

  /**
   * Copies by writing this note to Java serialization and reading it back, unlike the generated
   * class, which copies field by field through a copy constructor. Any non-serializable object
   * reachable from the note, such as a list passed to setTagGuids, makes this throw
   * IllegalStateException, which the generated copy never does.
   */
  public Note deepCopy() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(this);
      out.close();
      return (Note) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public int compareTo(Note other) {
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
    // The generated class reads each field from the protocol here. This stub always throws, so any
    // Thrift transport or serializer that hands a Note to read or write fails with TException.
    throw new TException("Thrift wire form not supported");
  }

  public void write(TProtocol oprot) throws TException {
    throw new TException("Thrift wire form not supported");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Note(");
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
