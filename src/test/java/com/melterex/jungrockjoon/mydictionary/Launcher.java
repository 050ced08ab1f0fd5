package com.melterex.jungrockjoon.mydictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from its launcher intent, with Robolectric as the host, and
 * prints what the main screen shows. Not one of the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(start, launch).setup().get();
        System.out.println("title:   " + screen.getTitle());
        System.out.println("counter: " + ((TextView) screen.findViewById(R.id.quiz_cnt)).getText());
        System.out.println("word:    " + ((TextView) screen.findViewById(R.id.quiz_word)).getText());
        System.out.println("meaning: " + ((TextView) screen.findViewById(R.id.quiz_desc)).getText());
    }
}
