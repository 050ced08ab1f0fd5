/*
 * Covers the word screens (Add, Edit, Search) and the DB word methods behind them. JUnit makes a
 * new instance for each test, so every test gets its own started main screen and DB handle.
 * Screens are opened either from main's floating buttons or from hand-built intents with the word,
 * desc and num extras. Results are checked through find on the DB, through the Edit list rows, and
 * through the intents, result codes and toasts Robolectric records.
 */
package com.melterex.jungrockjoon.mydictionary;

import static com.melterex.jungrockjoon.mydictionary.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DB db = new DB(app);
    private final MainActivity main = start();

    /**
     * Clicks one of main's floating buttons and returns the intent it started, checked to be for
     * the given screen.
     */
    private Intent fab(int button, Class<? extends Activity> screen) {
        main.findViewById(button).performClick();
        return started(main, screen);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private List<String> book(int num) {
        List<String> pairs = new ArrayList<>();
        // Pairs are listed in find's order, which is sorted by word.
        for (HashMap<String, String> row : db.find("", num)) pairs.add(row.get("word") + "=" + row.get("desc"));
        return pairs;
    }

    private static List<String> rows(Edit edit) {
        ListView list = (ListView) edit.findViewById(R.id.edit_listview);
        // Lays out the list's children so getChildAt works. Only the rows that were laid out are
        // read.
        shadowOf(list).populateItems();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.listview_word)).getText().toString());
        return words;
    }

    @Test
    public void addStoresLoweredWordInCurrentBook() {
        Intent request = fab(R.id.fab_Add, Add.class);
        Add add = open(request, Add.class);
        // Typed as "Apple" but stored as "apple", in book 1, the book main has open.
        type(add, R.id.add_word, "Apple");
        type(add, R.id.add_desc, "사과");
        add.findViewById(R.id.add_add).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("[apple=사과]", book(1).toString());
        returnTo(main, request, add);
    }

    @Test
    public void addOpenedOnAWordReplacesDeletesOrCancels() {
        db.wordInsert("apple", "사과", 1, 0);
        // The num extra marks which book the word is in; an Add screen started without it closes
        // at once.
        Intent request = new Intent(app, Add.class).putExtra("word", "apple").putExtra("desc", "사과").putExtra("num", 1);
        Add add = open(request, Add.class);
        type(add, R.id.add_desc, "능금");
        // Cancel returns RESULT_CANCELED and leaves the stored meaning unchanged.
        add.findViewById(R.id.add_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals("[apple=사과]", book(1).toString());

        add = open(request, Add.class);
        type(add, R.id.add_desc, "능금");
        // Add on an opened word replaces its meaning instead of adding a second row.
        add.findViewById(R.id.add_add).performClick();
        assertEquals("[apple=능금]", book(1).toString());

        // The intent must now carry the new meaning, because delete goes by word, meaning and
        // book.
        add = open(new Intent(request).putExtra("desc", "능금"), Add.class);
        add.findViewById(R.id.add_delete).performClick();
        assertTrue(book(1).isEmpty());
    }

    @Test
    public void addWithoutBookToastsAndCloses() {
        Add add = open(new Intent(app, Add.class), Add.class);
        assertEquals("단어장이 선택되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void editListsFiltersStarsAndOpensAdd() {
        db.wordInsert("apple", "사과", 1, 0);
        db.wordInsert("bear", "곰", 1, 0);
        db.wordInsert("cat", "고양이", 1, 0);
        db.wordInsert("dog", "개", 2, 0);
        Edit edit = open(fab(R.id.fab_Edit, Edit.class), Edit.class);
        assertEquals("[apple, bear, cat]", rows(edit).toString());
        // Filtering by "b" lists words from "b" onward, so "cat" stays and "apple" drops out.
        type(edit, R.id.edit_edittext, "b");
        assertEquals("[bear, cat]", rows(edit).toString());

        ListView list = (ListView) edit.findViewById(R.id.edit_listview);
        // Row 0 is now "bear". Its star writes straight to the DB, and a second tap clears it.
        list.getChildAt(0).findViewById(R.id.listview_star).performClick();
        assertEquals("bear", db.wordGetAll(true, 1).get(0).get("word"));
        list.getChildAt(0).findViewById(R.id.listview_star).performClick();
        assertTrue(db.wordGetAll(true, 1).isEmpty());

        // Long-pressing row 1 ("cat") opens Add on that word and its book.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Intent request = started(edit, Add.class);
        assertEquals("cat", request.getStringExtra("word"));
        assertEquals(1, request.getIntExtra("num", -1));
        Add add = open(request, Add.class);
        type(add, R.id.add_word, "cow");
        add.findViewById(R.id.add_add).performClick();
        returnTo(edit, request, add);
        // After the result comes back the list refreshes under the same "b" filter, so "cow"
        // replaces "cat".
        assertEquals("[bear, cow]", rows(edit).toString());

        edit.findViewById(R.id.edit_addbtn).performClick();
        // The add button opens Add without a word, for a new entry.
        assertFalse(started(edit, Add.class).hasExtra("word"));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void searchLoadsChosenDictionary() {
        Search search = open(fab(R.id.fab_Search, Search.class), Search.class);
        type(search, R.id.search_word, "apple");
        search.findViewById(R.id.search_btn).performClick();
        WebView web = (WebView) search.findViewById(R.id.search_webview);
        // The Daum dictionary is searched by default; choosing the WordReference radio button
        // changes the URL used.
        assertEquals("http://dic.daum.net/search.do?q=apple&dic=eng&search_first=Y", shadowOf(web).getLastLoadedUrl());
        search.findViewById(R.id.search_radio_wordref).performClick();
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("http://www.wordreference.com/enko/apple", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void clipboardCopyAddsCardOrOpensAddAndFastAddIsKept() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ActivityController<Search> visit = Robolectric.buildActivity(Search.class, fab(R.id.fab_Search, Search.class)).setup();
        Search search = visit.get();
        type(search, R.id.search_word, "apple");
        // With a word typed, copying text while Search is open starts Add with the word and the
        // copied text, and nothing is stored yet.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "사과"));
        Intent add = started(search, Add.class);
        assertEquals("apple", add.getStringExtra("word"));
        assertEquals("사과", add.getStringExtra("desc"));
        assertTrue(book(1).isEmpty());

        ((CheckBox) search.findViewById(R.id.search_fastadd)).setChecked(true);
        Thread.sleep(300); // copies closer than 100 ms count once
        // With fast add ticked, the copy is stored straight away and replaces the meaning of the
        // same word.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "능금"));
        assertEquals("[apple=능금]", book(1).toString());
        visit.pause().stop().destroy();

        search = open(fab(R.id.fab_Search, Search.class), Search.class);
        // The fast add box is ticked again on the next visit after the first screen was destroyed.
        assertTrue(((CheckBox) search.findViewById(R.id.search_fastadd)).isChecked());
    }

    @Test
    public void insertLowersOnlyAsciiCapitalsKeepsQuotesAndSkipsDuplicates() {
        // Only ASCII capitals are lowered, so "Don't ÄB" is stored as "don't Äb" with its
        // apostrophes kept.
        db.wordInsert("Don't ÄB", "it's", 1, 0);
        // A duplicate in the same book is skipped, and so is its star of 1. The same word in book
        // 2 is stored separately.
        db.wordInsert("don't ÄB", "it's", 1, 1);
        db.wordInsert("don't ÄB", "it's", 2, 0);
        assertEquals("[don't Äb=it's]", book(1).toString());
        assertEquals(1, book(2).size());
        // Delete only removes the row in the given book.
        db.wordDelete("don't Äb", "it's", 1);
        assertTrue(book(1).isEmpty());
        assertEquals(1, book(2).size());
    }

    @Test
    public void findListsWordsFromTheTextOnwardInOrder() {
        for (String word : new String[]{"cat", "apple", "bear"}) db.wordInsert(word, "x", 1, 0);
        assertEquals("[apple, bear, cat]", words(db.find("", 1)));
        assertEquals("[bear, cat]", words(db.find("b", 1)));
        // "bf" sorts after "bear" but before "cat", so only "cat" is listed.
        assertEquals("[cat]", words(db.find("bf", 1)));
    }

    private static String words(List<HashMap<String, String>> rows) {
        List<String> words = new ArrayList<>();
        for (HashMap<String, String> row : rows) words.add(row.get("word"));
        return words.toString();
    }
}
