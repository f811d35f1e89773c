/*
 * Holds a mutable progress report for a rich message transfer: one of the status constants, a
 * numeric value and an optional description, all public and normally replaced together through
 * set.
 */
package com.belmevia.sdk.pub.richmessage;

public class SCRichMessageStatus  {

    /**
     * NONE is -1, and the other codes run from 0 to 5 with no gaps.
     */
    public static final int NONE 			= -1;
    public static final int ERROR 			= 0;
    public static final int START 			= 1;
    public static final int PROGESS 		= 2;
    public static final int FINISH 			= 3;
    public static final int THUMB 			= 4;
    public static final int STOPPED 		= 5;

    public int status;
    public int value;
    public String description;

    public SCRichMessageStatus(int status) {
        this(status, 0);
    }

    public SCRichMessageStatus(int status, int value) {
        this(status, value, null);
    }

    public SCRichMessageStatus(int status, int value, String description) {
        set(status, value, description);
    }

    /**
     * Keeps the current value but clears the description, because the null is passed on to the
     * three-argument set.
     */
    public void set(int status) {
        set(status, this.value);
    }

    /**
     * Clears the description as well.
     */
    public void set(int status, int value) {
        set(status, value, null);
    }

    public void set(int status, int value, String description) {
        this.status = status;
        this.value = value;
        this.description = description;
    }

    @Override
    public String toString() {
        return "RichMessageStatus [status=" + status + ", value=" + value
                + ", description=" + description + "]";
    }

}
