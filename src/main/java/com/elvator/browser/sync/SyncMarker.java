/*
 * Declares an empty final class with no fields or methods.
 */
package com.elvator.browser.sync;

public final class SyncMarker {
}
