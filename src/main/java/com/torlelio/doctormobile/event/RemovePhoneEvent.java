/*
 * Field-less marker type; an instance conveys nothing beyond its class.
 */
package com.torlelio.doctormobile.event;

public class RemovePhoneEvent {
}
