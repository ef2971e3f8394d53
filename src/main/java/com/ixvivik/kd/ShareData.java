/*
 * Pairs a message string with any payload object, and serialises only if that payload is
 * serialisable too.
 */
package com.ixvivik.kd;

import java.io.Serializable;

public class ShareData implements Serializable {
    String message;
    Object data;
    public ShareData(String msg, Object data) {
        this.message = msg;
        this.data = data;
    }

    public String getmessage() {
        return message;
    }

    public Object getdata() {
        return data;
    }


}
