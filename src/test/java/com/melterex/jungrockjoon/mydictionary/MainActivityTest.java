package com.melterex.jungrockjoon.mydictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnFirstDefaultBook() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("현재 단어장 : 단어장 1", main.getTitle().toString());
    }
}
