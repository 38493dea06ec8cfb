/*
 * Loads the riddle list once, on the first getInstance, from a bundled text asset, trimming lines
 * and dropping blank ones. The position of the next riddle is not held in the object but in the
 * reminder's shared preferences. So the order survives restarts, and each nextRiddle call hands
 * out one riddle and moves that stored position on until the list is used up.
 */
package com.soldevel.funfacts;

import com.ht.commons.BillingApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The riddles in assets/riddles.txt, one a line, pushed in their order, each once. */
public class RiddleStore {

    private static RiddleStore instance;
    private final List<String> riddles = new ArrayList<>();

    private RiddleStore() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingApplication.getAppContext().getAssets().open("riddles.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.trim().isEmpty()) riddles.add(line.trim());
            }
        } catch (IOException e) {
            // A read failure keeps whatever lines were read before it, possibly none, and
            // nextRiddle then returns null sooner.
            e.printStackTrace();
        }
    }

    public static synchronized RiddleStore getInstance() {
        if (instance == null) {
            instance = new RiddleStore();
        }
        return instance;
    }

    /** The next riddle to push, or null when all have been pushed. */
    public Riddle nextRiddle() {
        int next = ReminderSettings.prefs().getInt("next_riddle", 0);
        if (next >= riddles.size()) {
            return null;
        }
        // Stays at most at the list size; with 3 riddles it goes 0, 1, 2, 3 and then every later
        // call returns null.
        ReminderSettings.prefs().edit().putInt("next_riddle", next + 1).apply();
        return new Riddle(riddles.get(next));
    }
}
