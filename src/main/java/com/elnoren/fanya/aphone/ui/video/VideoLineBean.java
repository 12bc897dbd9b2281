/*
 * Serializable so a line can travel in an Intent extra or a Bundle.
 */
package com.elnoren.fanya.aphone.ui.video;

import java.io.Serializable;

/**
 * One line (source) of a video: its name and address.
 */
public class VideoLineBean implements Serializable {
    private String name;
    private String url;
}
