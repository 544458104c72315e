/*
 * Marker type with no fields or members beyond the implicit constructor.
 */
package com.torlelio.doctormobile.event;

public class LogoutEvent {
}
