package com.soldevel.funfacts;

/** A riddle. */
public class Riddle {

    private final String text;

    Riddle(String text) {
        this.text = text;
    }

    /** The riddle's text, as the reminder passes it to the screen. */
    public String getText() {
        return text;
    }
}
