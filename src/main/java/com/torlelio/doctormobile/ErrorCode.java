package com.torlelio.doctormobile;

public class ErrorCode {

    /**
     * Login of an account whose registration stopped before its second step.
     */
    public static final int EC_REG_NOT_FINISH = 10003;
}
