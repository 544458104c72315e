package com.torlelio.doctormobile.event;

import com.torlelio.doctormobile.model.User;

/**
 * The doctor's profile was loaded at start-up. Keeps the given User, no copy is made.
 */
public class UserInfoLoadedEvent {
    private User user;

    public UserInfoLoadedEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
