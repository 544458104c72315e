/*
 * Empty marker type; its class alone carries the meaning.
 */
package com.torlelio.doctormobile.event;

public class SaveTemplateEvent {
}
