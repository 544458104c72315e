/*
 * Marker type with no fields, so instances differ only by identity.
 */
package com.torlelio.doctormobile.event;

public class SavePhoneEvent {
}
