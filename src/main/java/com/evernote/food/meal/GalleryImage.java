/*
 * Describes one MediaStore image. Equality and hashCode use only dataPath, while ordering uses
 * only galleryPosition, so list lookups match by file while sorting follows cursor order.
 */
package com.evernote.food.meal;

/**
 * Media store image with its cursor position, id, file path and orientation.
 */
final class GalleryImage implements Comparable<Object>
{
  int galleryPosition;
  int imageId;
  String dataPath;
  int rotation;

  public GalleryImage(int galleryPosition, int imageId, String dataPath, int rotation)
  {
    this.galleryPosition = galleryPosition;
    this.imageId = imageId;
    this.dataPath = dataPath;
    this.rotation = rotation;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GalleryImage that = (GalleryImage) o;

    if (dataPath != null ? !dataPath.equals(that.dataPath) : that.dataPath != null) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    return dataPath != null ? dataPath.hashCode() : 0;
  }

  public int compareTo(Object object)
  {
    return comparePosition((GalleryImage) object);
  }

  private int comparePosition(GalleryImage that)
  {
    // Returns the position difference, for example 3 against 7 gives -4. A null argument or equal
    // positions give 0.
    if (that != null && this.galleryPosition != that.galleryPosition) return galleryPosition - that.galleryPosition;
    return 0;
  }
}
