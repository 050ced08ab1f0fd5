/*
 * Tests the CSV screen. Setup adds two words to two books and opens the screen from main's drawer
 * with the intent main really started. One meaning holds a comma and double quotes to exercise CSV
 * quoting. export() grants storage permission, presses export and returns the single WordBook CSV
 * file. pick() plays the file chooser's result back to the screen. books() flattens every book and
 * its words into strings, so the DB can be compared before and after an import.
 */
package com.melterex.jungrockjoon.mydictionary;

import static com.melterex.jungrockjoon.mydictionary.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToCSVTest {
    private MainActivity main;
    private DB db;
    private Intent request;
    private ToCSV csv;

    @Before
    public void openCsvScreen() {
        main = start();
        db = new DB(main);
        // The comma and the quotes in this meaning must come out quoted, with the inner quotes
        // doubled.
        db.wordInsert("apple", "사과, \"빨간\" 열매", 1, 1);
        db.wordInsert("bear", "곰", 2, 0);
        drawerItem(main, R.id.nav_book_export);
        request = started(main, ToCSV.class);
        csv = open(request, ToCSV.class);
    }

    private File export() {
        // Granted before the click, so export writes at once instead of asking first.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        csv.findViewById(R.id.to_csv_button).performClick();
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("WordBook_.*\\.csv"));
        // Exactly one file must match, so a second export in the same test would fail here.
        assertEquals(1, files.length);
        return files[0];
    }

    private void pick(Uri file) {
        csv.findViewById(R.id.from_csv_button).performClick();
        // The screen starts a chooser, and the real ACTION_GET_CONTENT request is wrapped inside
        // it.
        Intent chooser = shadowOf(csv).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A null file stands for a result that carries no data intent at all.
        shadowOf(csv).receiveResult(chooser, Activity.RESULT_OK, file == null ? null : new Intent().setData(file));
    }

    /** Each book's title and its words with their stars, in order. */
    private List<String> books() {
        List<String> books = new ArrayList<>();
        for (HashMap<String, String> book : db.bookGetAll()) {
            StringBuilder line = new StringBuilder(book.get("title"));
            // find with empty text lists all of the book's words, so each line holds the whole
            // book.
            for (HashMap<String, String> word : db.find("", Integer.valueOf(book.get("num"))))
                line.append(" | ").append(word.get("word")).append('=').append(word.get("desc")).append(word.get("star"));
            books.add(line.toString());
        }
        return books;
    }

    @Test
    public void exportAsksForPermissionThenWritesEveryBook() throws Exception {
        // Without permission, the first press only requests it, and no CSV exists yet.
        csv.findViewById(R.id.to_csv_button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(csv).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".csv")).length);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the callback directly as if the user granted the request, and the screen writes
        // the file from there.
        csv.onRequestPermissionsResult(csv.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("WordBook_.*\\.csv"));
        // Expected layout: a BOM, a header, then one BOOK row per book followed by that book's
        // WORD rows. Every field is quoted and inner quotes are doubled.
        assertEquals("\uFEFF\"TYPE\",\"book_name\",\"word\",\"description\",\"star( 0 : off, 1 : on )\"\n"
                + "\"BOOK\",\"단어장 1\",\"\",\"\",\"\"\n"
                + "\"WORD\",\"\",\"apple\",\"사과, \"\"빨간\"\" 열매\",\"1\"\n"
                + "\"BOOK\",\"단어장 2\",\"\",\"\",\"\"\n"
                + "\"WORD\",\"\",\"bear\",\"곰\",\"0\"\n", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void importOfExportGivesTheSameBooksAgain() {
        List<String> before = books();
        pick(Uri.fromFile(export()));
        assertEquals("csv파일 로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        List<String> after = books();
        // An import adds the books again rather than merging them, so entries 0-1 and 2-3 each
        // match the original two.
        assertEquals(before, after.subList(0, 2));
        assertEquals(before, after.subList(2, 4));
        csv.finish();
        returnTo(main, request, csv);
        // After the result is handed back, main's drawer shows all four books.
        assertEquals(4, bookTitles(main).size());
    }

    @Test
    public void importReadsEucKrFileAndStars() throws Exception {
        File file = new File(main.getCacheDir(), "old.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is written as EUC-KR with no BOM and no quotes. The import must still
            // decode it, and it becomes the third book.
            out.write(("TYPE,book_name,word,description,star\nBOOK,수능,,,\n"
                    + "WORD,,cat,고양이,1\nWORD,,dog,개,0\n").getBytes("EUC-KR"));
        }
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(Uri.fromFile(file));
        assertEquals("수능 | cat=고양이1 | dog=개0", books().get(2));
    }

    @Test
    public void pickThatIsNotCsvIsRefused() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File text = new File(main.getCacheDir(), "words.txt");
        Files.write(text.toPath(), "BOOK,x,,,\n".getBytes(StandardCharsets.UTF_8));
        // A picked file without a .csv name is refused with a toast.
        pick(Uri.fromFile(text));
        assertEquals("csv파일을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees a new toast and not the one left over from the first
        // refusal.
        ShadowToast.reset();
        pick(null);
        assertEquals("csv파일을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        // Neither refused pick added a book.
        assertEquals(2, db.bookGetAll().size());
    }

    @Test
    public void howToOpensItsPage() {
        csv.findViewById(R.id.csv_howto).performClick();
        Intent view = shadowOf(csv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end of the page URL is checked, against its percent-encoded path.
        assertTrue(view.getDataString().endsWith("csv-%EC%82%AC%EC%9A%A9%EB%B2%95"));
    }
}
