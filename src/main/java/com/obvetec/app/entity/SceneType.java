/*
 * Scene mode codes as byte constants: 0 means unset, and each mode uses its own single bit (1, 2,
 * 4).
 */
package com.obvetec.app.entity;

public class SceneType {

    /**
     * 未设置状态
     */
    public static final byte UNKNOWN =  0b000;
    /**
     * 在家模式
     */
    public static final byte ATHOME =   0b001;
    /**
     * 离家模式
     */
    public static final byte AWAY =     0b010;
    /**
     * 睡眠模式
     */
    public static final byte SLEEP =   0b100;
}
