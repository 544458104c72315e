/*
 * Data-free type whose only member is an explicit no-argument constructor.
 */
package com.torlelio.doctormobile.event;

public class CertRequestSuccessEvent {

    public CertRequestSuccessEvent() {
    }
}
