/*
 * Receives either a result string or an EggException describing failure.
 */
package com.selbebex.eggshell.utils;

import com.selbebex.eggshell.support.EggException;

public interface GetCallBack {

    public void done(String string, EggException e);
}
