/*
 * Wraps one User reference, set at construction and returned by getUser, with no setter.
 */
package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.User;

public class UpdateUserInfoEvent {

    private User user;

    public UpdateUserInfoEvent(User user){
        this.user = user;
    }

    public User getUser(){
        return this.user;
    }
}
