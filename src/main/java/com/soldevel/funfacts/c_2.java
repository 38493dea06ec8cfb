package com.soldevel.funfacts;

/** A riddle. */
public class c_2 {

    private final String text;

    c_2(String text) {
        this.text = text;
    }

    /** The riddle's text, as the reminder passes it to the screen. */
    public String a() {
        return text;
    }
}
