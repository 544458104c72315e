package com.torlelio.doctormobile;

public class Const {

    /**
     * The request header that carries the stored auth code.
     */
    public static final String AUTH_HEADER = "Auth-Code";

    /**
     * Joins the user id and the password inside the auth code.
     */
    public static final String SEPARATOR = "|";
}
