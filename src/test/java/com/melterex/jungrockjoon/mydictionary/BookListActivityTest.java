/*
 * Each test reaches the book settings screen the way a user does, from the main screen's drawer,
 * using the intent that main really started. It then acts through the screen's own widgets and
 * hands the result back to main. Checks are made on main's drawer menu, so they confirm that main
 * shows the DB changes. A fresh app starts with two books.
 */
package com.melterex.jungrockjoon.mydictionary;

import static com.melterex.jungrockjoon.mydictionary.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melterex.jungrockjoon.mydictionary.Book.BookListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
    private MainActivity main;
    private Intent request;
    private BookListActivity books;

    @Before
    public void openBookSettings() {
        main = start();
        drawerItem(main, R.id.nav_book_settings);
        request = started(main, BookListActivity.class);
        books = open(request, BookListActivity.class);
    }

    /**
     * Robolectric's item click both checks the row for the single-choice list and fires the
     * listener that copies the title into the text box.
     */
    private void pick(int position) {
        shadowOf((ListView) books.findViewById(R.id.book_list)).performItemClick(position);
    }

    /**
     * Passing null leaves the text box as it is, for buttons that ignore the title.
     */
    private void press(int button, String title) {
        if (title != null) ((EditText) books.findViewById(R.id.book_title)).setText(title);
        books.findViewById(button).performClick();
    }

    /**
     * Main only sees the changes after the finished screen's result has been delivered to it.
     */
    private void leave() {
        books.finish();
        returnTo(main, request, books);
    }

    @Test
    public void addedBookComesLast() {
        press(R.id.book_add, "토익");
        leave();
        assertEquals(Arrays.asList("단어장 1", "단어장 2", "토익"), bookTitles(main));
    }

    @Test
    public void renamesPickedBook() {
        pick(1);
        press(R.id.book_rename, "영단어");
        leave();
        assertEquals(Arrays.asList("단어장 1", "영단어"), bookTitles(main));
    }

    @Test
    public void deletesCurrentBookWithItsWords() {
        // The word goes into book 1, so the last check shows that deleting a book also deletes its
        // words.
        new DB(main).wordInsert("apple", "사과", 1, 0);
        pick(0);
        press(R.id.book_delete, null);
        leave();
        assertEquals(Arrays.asList("단어장 2"), bookTitles(main));
        assertEquals("현재 단어장 : 단어장 2", main.getTitle().toString());
        assertTrue(new DB(main).wordGetAll(false, 1).isEmpty());
    }

    @Test
    public void keepsTheLastBook() {
        pick(1);
        press(R.id.book_delete, null);
        // Needed because the first delete cleared the check; without it the second press would
        // show the select-a-book toast instead.
        pick(0);
        press(R.id.book_delete, null);
        assertEquals("마지막 단어장은 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        leave();
        assertEquals(Arrays.asList("단어장 1"), bookTitles(main));
    }

    @Test
    public void movesBookUpAndDown() {
        // Worked example: after the add the order is 1, 2, new book. The first up gives 1, new, 2,
        // the second up gives new, 1, 2, and down gives 1, new, 2 again.
        press(R.id.book_add, "토익");
        pick(2);
        press(R.id.book_up, null);
        press(R.id.book_up, null);
        press(R.id.book_down, null);
        leave();
        assertEquals(Arrays.asList("단어장 1", "토익", "단어장 2"), bookTitles(main));
    }
}
