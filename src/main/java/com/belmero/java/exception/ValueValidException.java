/*
 * Unchecked exception whose message comes from the public msg field, falling back to the
 * constructor message when msg is blank.
 */
package com.belmero.java.exception;

import com.belmero.java.util.StringUtil;

public class ValueValidException extends RuntimeException {

    public boolean isSuccessExcept = false;

    public ValueValidException(String info) {
        super(info);
        this.msg = info;
    }

    public String msg;

    @Override
    public String getMessage() {
        return StringUtil.isBlank(this.msg) ? super.getMessage() : this.msg;
    }

}
