/*
 * Common base for the response types here, holding a numeric status code and a message.
 */
package com.torbedor.cartoonreader.bean;

public class BaseResponse {
    public int code;
    public String msg;
}
