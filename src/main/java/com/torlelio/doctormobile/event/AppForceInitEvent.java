/*
 * Empty marker type with no fields; its class alone carries meaning.
 */
package com.torlelio.doctormobile.event;

public class AppForceInitEvent {
}
