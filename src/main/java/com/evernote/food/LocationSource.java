package com.evernote.food;

/**
 * What was used to locate this place?
 */
enum LocationSource {

    /**
     * Unknown.
     */
    Unknown,
    /**
     * The current location of the device.
     */
    CurrentLocation,
    /**
     * The location of the image.
     */
    ImageLocation,

}
