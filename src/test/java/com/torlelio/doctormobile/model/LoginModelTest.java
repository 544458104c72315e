package com.torlelio.doctormobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meilishuo.gson.Gson;

import org.junit.Test;

/** The meilishuo Gson stand-in as LoginTask uses it: a login reply parses, bad JSON gives null. */
public class LoginModelTest {

    @Test
    public void loginReplyParsesAndBadJsonGivesNull() {
        LoginModel m = new Gson().fromJsonWithNoException(
                "{\"success\":true,\"item\":{\"id\":100002,\"token\":\"t1\",\"errorCode\":10003}}", LoginModel.class);
        assertEquals(100002, m.mItem.id);
        assertEquals("t1", m.mItem.token);
        assertEquals(10003, m.mItem.errorCode);
        assertNull(new Gson().fromJsonWithNoException("{\"success\":true,\"item\":", LoginModel.class));
        assertNull(new Gson().fromJsonWithNoException("{\"item\":[1]}", LoginModel.class));
    }
}
