/*
 * Plain holder of one code with the package and class it maps to.
 */
package com.bramevan.android.adapt;

public final class AdaptEntry {
    /** 机型标识 */
    public String code;

    /** 应用安装包名 */
    public String pkgName;
    /** 类包名 */
    public String clzName;
}
