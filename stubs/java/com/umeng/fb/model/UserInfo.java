// Stand-in for the Umeng feedback SDK's user info (com.umeng.fb.model.UserInfo): the user's contact
// entries (e.g. "plain" -> nick name).
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private Map<String, String> contact = new HashMap<String, String>();

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> getContact() {
        return contact;
    }
}
