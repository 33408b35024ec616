/*
 * Checked exception pairing a numeric code with its message text.
 */
package com.selbebex.eggshell.support;

public class EggException extends Exception {

    protected int code;

    public EggException(int theCode, String theMessage) {
        super(theMessage);

        code = theCode;
    }

}
