package com.daimajia.slider.library.SliderTypes;

/**
 * Youtube developer key goes here.
 */
public class YoutubeDeveloperKey {
    /**
     * Placeholder value; YouTube thumbnail loading needs a real developer key here.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
}
