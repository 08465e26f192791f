package com.valrera.android.xsbusi.module;

/**
 * The server's answer envelope: code 0 is success.
 */
public class BaseRespBean {
    public int code;
    public String msg;
}
