/*
 * Empty marker type; an instance carries no state at all.
 */
package com.torlelio.doctormobile.event;

public class NetConnectErrorEvent {
}
