/*
 * Drives the main quiz screen through Robolectric. The tests seed words through a DB on the
 * application context, start MainActivity and press its views, its menu and its dialogs. They then
 * assert on the shown counter, the word, the meaning, toasts, the star icon, shared preferences
 * and the DB. A few tests cover state that lives across restarts: the chosen book, the saved deck
 * and its position, and a version-1 database file.
 */
package com.melterex.jungrockjoon.mydictionary;

import static com.melterex.jungrockjoon.mydictionary.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same application context as the activities, so rows written here are the ones the
     * screens read.
     */
    private final DB db = new DB(app);
    private MainActivity main;

    private void words(int book, int star, String... words) {
        // Each meaning is "뜻 " plus the word, so a test can check that the shown meaning belongs
        // to the shown word without knowing the deal order.
        for (String word : words) db.wordInsert(word, "뜻 " + word, book, star);
    }

    /** Installs the app, puts the words in its database and opens the app again. */
    private void startWith(int book, int star, String... words) {
        // Runs one full start and teardown before inserting, so the app's first-run setup is done
        // before words are added. The next start then builds its deck from them.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        words(book, star, words);
        main = start();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private int starIcon() {
        // Compares the resource id the star drawable was created from with the platform
        // star_big_on and star_big_off ids.
        return shadowOf(((ImageView) main.findViewById(R.id.quiz_star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnFirstDefaultBook() {
        main = start();
        assertEquals("현재 단어장 : 단어장 1", main.getTitle().toString());
        assertEquals(Arrays.asList("단어장 1", "단어장 2"), bookTitles(main));
    }

    @Test
    public void quizWalksDeckAndStopsAtBothEnds() {
        startWith(1, 0, "apple", "bear", "cat");
        // The words are collected into a set because the test does not assume the order in which
        // cards are dealt.
        HashSet<String> seen = new HashSet<>();
        seen.add(text(R.id.quiz_word));
        assertEquals("1/3", text(R.id.quiz_cnt));
        click(R.id.quiz_next);
        seen.add(text(R.id.quiz_word));
        click(R.id.quiz_next);
        seen.add(text(R.id.quiz_word));
        assertEquals(new HashSet<>(Arrays.asList("apple", "bear", "cat")), seen);
        assertEquals("뜻 " + text(R.id.quiz_word), text(R.id.quiz_desc));
        String last = text(R.id.quiz_word);
        // Next on the last card toasts and stays on the last card at 3/3 instead of wrapping
        // around.
        click(R.id.quiz_next);
        assertEquals("단어장을 다 돌았습니다.\n오른쪽 위에 새로고침 해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("3/3", text(R.id.quiz_cnt));
        assertEquals(last, text(R.id.quiz_word));
        click(R.id.quiz_prev);
        click(R.id.quiz_prev);
        assertEquals("1/3", text(R.id.quiz_cnt));
        // Prev on the first card toasts and stays at 1/3.
        click(R.id.quiz_prev);
        assertEquals("첫페이지 입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", text(R.id.quiz_cnt));
    }

    @Test
    public void emptyBookShowsHintAndStarDoesNothing() {
        main = start();
        // With no words, next, prev and star are pressed only to show that they change nothing:
        // the counter stays 0/0 and the star stays off.
        click(R.id.quiz_next);
        click(R.id.quiz_prev);
        click(R.id.quiz_star);
        assertEquals("0/0", text(R.id.quiz_cnt));
        assertEquals("단어가 없습니다.", text(R.id.quiz_word));
        assertEquals(android.R.drawable.star_big_off, starIcon());
    }

    @Test
    public void tapsToggleBlindAndMeaning() {
        startWith(1, 0, "apple");
        // The blind covers the meaning: tapping one shows the other, and each tap hides the view
        // that was tapped.
        View desc = main.findViewById(R.id.quiz_desc), blind = main.findViewById(R.id.quiz_blind);
        assertEquals(View.INVISIBLE, desc.getVisibility());
        blind.performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals(View.INVISIBLE, blind.getVisibility());
        desc.performClick();
        assertEquals(View.VISIBLE, blind.getVisibility());
        assertEquals(View.INVISIBLE, desc.getVisibility());
    }

    @Test
    public void starredCardIsDealtWhenStarredOnlyIsChosen() {
        // Book 1 has two unstarred words, and "cat" is starred but sits in book 2. The
        // starred-only deck must therefore contain just the card starred here.
        startWith(1, 0, "apple", "bear");
        words(2, 1, "cat"); // starred, but in the other book
        String starred = text(R.id.quiz_word);
        click(R.id.quiz_star);
        assertEquals(android.R.drawable.star_big_on, starIcon());
        assertEquals(1, db.wordGetAll(true, 1).size());
        assertEquals(starred, db.wordGetAll(true, 1).get(0).get("word"));
        // Ticking the box opens a confirm dialog. answer(true) presses the button that Screens
        // treats as yes.
        click(R.id.quiz_check);
        answer(true);
        // Only the word starred in book 1 is dealt, so the count drops from 2 to 1.
        assertEquals("1/1", text(R.id.quiz_cnt));
        assertEquals(starred, text(R.id.quiz_word));
        click(R.id.quiz_star);
        assertEquals(android.R.drawable.star_big_off, starIcon());
        assertTrue(db.wordGetAll(true, 1).isEmpty());
    }

    @Test
    public void noPutsStarredOnlyBoxBack() {
        startWith(1, 0, "apple", "bear");
        click(R.id.quiz_check);
        // Answering no unticks the box again and keeps the full two-card deck.
        answer(false);
        assertFalse(((CheckBox) main.findViewById(R.id.quiz_check)).isChecked());
        assertEquals("1/2", text(R.id.quiz_cnt));
    }

    @Test
    public void swapShowsMeaningAsQuestionInPlace() {
        startWith(1, 0, "apple", "bear");
        // Swapping on the second card stays on 2/2 rather than dealing again, and the choice is
        // saved under quiz_change_word_desc.
        click(R.id.quiz_next);
        String word = text(R.id.quiz_word), desc = text(R.id.quiz_desc);
        click(R.id.quiz_change);
        assertEquals(desc, text(R.id.quiz_word));
        assertEquals(word, text(R.id.quiz_desc));
        assertEquals("2/2", text(R.id.quiz_cnt));
        assertTrue(app.getSharedPreferences("Dictionary", 0).getBoolean("quiz_change_word_desc", false));
    }

    @Test
    public void refreshDealsTheDeckAgain() {
        startWith(1, 0, "apple", "bear");
        click(R.id.quiz_next);
        // Refresh also asks for confirmation; after yes the deck starts again at 1/2.
        shadowOf(main).clickMenuItem(R.id.menu_renew);
        answer(true);
        assertEquals("1/2", text(R.id.quiz_cnt));
    }

    @Test
    public void soundSpeaksTheWord() {
        startWith(1, 0, "apple");
        click(R.id.quiz_sound);
        assertEquals("apple", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void pickedBookIsDealtAndKeptWithCardAndChoiceOnNextStart() {
        // All three words in book 2 are starred, so the starred-only deck later still has three
        // cards.
        words(2, 1, "apple", "bear", "cat");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        main = first.get();
        MenuBuilder books = (MenuBuilder) drawerBooks(main);
        // Item index 1 of the drawer's book submenu is the second book. Picking it opens a dialog
        // that answer(true) accepts.
        books.performItemAction(books.getItem(1), 0);
        answer(true);
        assertEquals("현재 단어장 : 단어장 2", main.getTitle().toString());
        assertTrue(books.getItem(1).isChecked());
        assertEquals("1/3", text(R.id.quiz_cnt));
        // Starred-only on a fully starred book keeps 3 cards; next then moves to 2/3, the position
        // that must survive the restart.
        click(R.id.quiz_check);
        answer(true);
        click(R.id.quiz_next);
        String word = text(R.id.quiz_word);
        // The controller is ended properly so the activity goes through pause, stop and destroy
        // before the second start.
        first.pause().stop().destroy();

        main = start();
        assertEquals("현재 단어장 : 단어장 2", main.getTitle().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.quiz_check)).isChecked());
        assertEquals("2/3", text(R.id.quiz_cnt));
        assertEquals(word, text(R.id.quiz_word));
    }

    @Test
    public void savedDeckWhoseCountDoesNotFitIsDiscarded() {
        startWith(1, 0, "apple");
        // Writes a saved deck of one card but a count of 2. commit() writes at once, so the next
        // start reads these values.
        app.getSharedPreferences("Dictionary", 0).edit()
                .putString("random", "[{\"word\":\"gone\",\"desc\":\"x\",\"star\":\"0\"}]")
                .putInt("cnt", 2).putInt("now", 1).commit();
        main = start();
        // The saved card "gone" is not shown; the deck is rebuilt from the one real word.
        assertEquals("1/1", text(R.id.quiz_cnt));
        assertEquals("apple", text(R.id.quiz_word));
    }

    @Test
    public void drawerLinksSendTheirIntents() {
        main = start();
        drawerItem(main, R.id.nav_review);
        assertEquals("market://details?id=com.melterex.jungrockjoon.mydictionary", shadowOf(main).getNextStartedActivity().getDataString());
        drawerItem(main, R.id.nav_search);
        assertEquals("market://details?id=net.melterex.searchwords", shadowOf(main).getNextStartedActivity().getDataString());
        drawerItem(main, R.id.nav_youtube);
        assertEquals("https://youtu.be/DoVfk4obMOo", shadowOf(main).getNextStartedActivity().getDataString());
        drawerItem(main, R.id.nav_send);
        // The mail intent is wrapped in a chooser, so its action and subject are read from
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("문의 합니다.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void mailWithoutMailAppToasts() {
        main = start();
        // With activity checking on, Robolectric makes startActivity throw when no activity
        // matches the intent, which leads to the no-mail-client toast.
        shadowOf(main.getApplication()).checkActivities(true);
        drawerItem(main, R.id.nav_send);
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    private void pressBack() {
        // Calls onKeyDown directly instead of dispatching through the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Lets a second of looper time pass so that queued animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.drawer.computeScroll(); // the frame that ends the drawer's slide
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backClosesDrawerThenMenuThenAsksBeforeFinishing() {
        main = start();
        FloatingActionMenu fab = (FloatingActionMenu) main.findViewById(R.id.fab);
        main.drawer.openDrawer(GravityCompat.START, false);
        fab.open(false);
        pressBack();
        assertFalse(main.drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(fab.isOpened());
        pressBack();
        assertFalse(fab.isOpened());
        pressBack();
        assertEquals("한번더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void upgradeFromVersionOneKeepsWordsInFirstBook() {
        // Creates the file by hand as version 1, with a dic table and no book column, before DB
        // ever opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("WORD_DIC"), null);
        old.execSQL("CREATE TABLE dic(id INTEGER AUTO_INCREMENT PRIMARY KEY, word TEXT, desc TEXT, star INTEGER DEFAULT 0);");
        old.execSQL("INSERT INTO dic(word,desc) VALUES('apple','사과');");
        old.setVersion(1);
        old.close();
        // The DB calls here open the version-1 file. Afterwards the two default books exist and
        // the old word is in book 1.
        assertEquals(2, db.bookGetAll().size());
        assertEquals("apple", db.wordGetAll(false, 1).get(0).get("word"));
    }
}
