package com.talnetia;

import java.io.Serializable;

/**
 * One bundled ringtone: its file name, raw resource id, duration as mm:ss and background asset.
 * Serializable so that it travels to BstIsl_MyRingInfo in the intent extra.
 */
public class BstIsl_MyRing implements Serializable {
    private String name;
    private int id;
    /**
     * Shown as it is, for example "00:03" for a three-second ring.
     */
    private String time;
    private String bg;
    /**
     * The constructor does not set this, so every new ring starts as not playing.
     */
    private boolean playing;

    public BstIsl_MyRing(String name, int id, String time, String bg) {
        this.name = name;
        this.id = id;
        this.time = time;
        this.bg = bg;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getBg() {
        return bg;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
