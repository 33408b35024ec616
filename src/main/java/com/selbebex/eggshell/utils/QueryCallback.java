/*
 * Callback that receives a List, an int cursor and an EggException.
 */
package com.selbebex.eggshell.utils;

import com.selbebex.eggshell.support.EggException;

import java.util.List;

public interface QueryCallback {

    public void done(List list, int cursor, EggException e);
}
