package com.taldarel.dailystatus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app under Robolectric, its host here, against the content server's stand-in, and
 * prints the home screen (README: the start command).
 */
public class StartApp extends Host {

    @Test
    public void start() throws Exception {
        View home = launch().findViewById(android.R.id.content);
        System.out.println("DailyStatus home screen:");
        print(home);
    }

    /**
     * Walks the tree depth first and prints each TextView's text. Buttons count as TextViews;
     * other leaves print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
