/*
 * Declares the callback that receives the code of a chosen smiley.
 */
package com.elnoren.mobile.chat.util;

/**
 * 表情。
 */
public class SmileUtils {
    /**
     * 选中一个表情的回调。
     */
    public interface SmileListener {
        void onSmile(String code);
    }
}
