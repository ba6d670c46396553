// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.comm.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
