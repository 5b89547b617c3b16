/*
 * Three stages of a clip attempt: start, success and failure.
 */
package com.evernote.food.recipes;

import java.io.Serializable;

/** A clip attempt's stage, broadcast with ActionClipAttempt (ExtraState). */
public enum TaskState implements Serializable {
    STATE_START, STATE_SUCCESS, STATE_FAIL
}
