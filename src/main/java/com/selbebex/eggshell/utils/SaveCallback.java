/*
 * Callback that receives a Boolean success flag and an EggException.
 */
package com.selbebex.eggshell.utils;

import com.selbebex.eggshell.support.EggException;

public interface SaveCallback {

    public void done(Boolean isSuccess, EggException e);
}
