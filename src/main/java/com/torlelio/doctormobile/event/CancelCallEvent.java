/*
 * Empty marker type; no fields, so its class is the whole message.
 */
package com.torlelio.doctormobile.event;

public class CancelCallEvent {
}
