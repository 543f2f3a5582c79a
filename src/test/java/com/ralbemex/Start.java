/*
 * Launches MainActivity against a StubServer from Wait.server, lets the main looper run the work
 * that is pending, and prints every non-empty visible text in the window. It then stops the server
 * through Wait.stop, so no reply is left in flight.
 */
package com.ralbemex;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.financetool.MainActivity;
import com.ralbemex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric launches MainActivity with the stand-in server running
 * and prints the texts the screen shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = Wait.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs only the creation lifecycle; idling the looper also runs what that
        // lifecycle posted, so the printed screen includes it.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        Wait.stop(server);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Returning here skips the whole subtree, so a visible TextView inside a hidden parent is
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in index order, so texts come out depth-first in layout order, one
        // per line.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
