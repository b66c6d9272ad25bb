/*
 * Static values shared across the app; the enabled flag can be changed and starts false.
 */
package app.config;

import com.obvetec.scsdk.util.Utils;

/**
 * 常量定义
 */
public class AppConstants {

    public static final String ca = Utils.getCa();

    public static final String empty = new String();

    public static boolean enabled = false;

}
