/*
 * Carries no data; only an explicit no-argument constructor is declared.
 */
package com.torlelio.doctormobile.event;

public class RemoveTemplateSuccessEvent {

    public RemoveTemplateSuccessEvent() {
    }
}
