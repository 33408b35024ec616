/*
 * Names the supervision channel choices as int constants; the class has no fields or methods
 * beyond them.
 */
package com.selbebex.eggshell.bean;

public class SupervisorBean {

    public static final int NONE = 0;
    public static final int WECHAT_MOMENT = 379;
    public static final int WECHAT_FRIEND = 447;
    public static final int QQ = 890;
    public static final int QQ_SPACE = 190;
    public static final int WEIBO = 593;
    public static final int CLOSE = 120;
}
