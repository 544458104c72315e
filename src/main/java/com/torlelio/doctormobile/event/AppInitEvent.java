/*
 * Field-less marker type; an instance conveys nothing beyond its own class.
 */
package com.torlelio.doctormobile.event;

public class AppInitEvent {
}
