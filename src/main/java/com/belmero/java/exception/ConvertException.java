/*
 * Unchecked failure thrown by ValueConverter; the constructors never set the public info and
 * validInfo fields.
 */
package com.belmero.java.exception;

public class ConvertException extends RuntimeException {

    public String info = "";
    public String validInfo = "";

    public ConvertException() {
    }

    public ConvertException(String info) {
        super(info);
    }
}
