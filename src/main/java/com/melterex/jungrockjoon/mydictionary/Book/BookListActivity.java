/*
 * BookListActivity keeps `booklist`, a copy of the book rows from the DB, and an adapter holding
 * the same titles in the same order, so a row position in the ListView is also an index into
 * `booklist`. All five buttons share one listener. That listener reads the checked row and the
 * trimmed text box, writes the change through DB and then calls renew_List, which re-reads every
 * book. Because of that re-read, the DB stays the only source of truth and the two lists never
 * drift apart. Picking a row only copies its title into the text box.
 */
package com.melterex.jungrockjoon.mydictionary.Book;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.melterex.jungrockjoon.mydictionary.DB;
import com.melterex.jungrockjoon.mydictionary.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Book settings: lists the books in seq order and adds, renames, deletes and reorders them. Rename,
 * delete and the arrows act on the checked row; picking a row puts its title in the text box.
 */
public class BookListActivity extends AppCompatActivity {

    private DB db;
    /**
     * Replaced whole by renew_List on every change. Each map is read by the keys "num" (the DB
     * key), "title" and "seq", all as strings.
     */
    private List<HashMap<String, String>> booklist;
    /**
     * Holds only titles. Its index order must match `booklist`, because click handlers turn a list
     * position into a `booklist` index.
     */
    private ArrayAdapter<String> adapter;
    private ListView list;
    private EditText book_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("단어장 설정");

        db = new DB(getBaseContext());
        book_title = (EditText) findViewById(R.id.book_title);
        list = (ListView) findViewById(R.id.book_list);
        // The single-choice row layout draws a radio mark, which shows the row that
        // getCheckedItemPosition reports to the button listener.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as a `booklist` index, which holds because
                // renew_List fills both lists in one loop.
                book_title.setText(booklist.get(position).get("title"));
            }
        });
        // Must run before any click can arrive, because `booklist` is null until this first load.
        renew_List();

        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read up front for every button, although add ignores it.
                int pos = list.getCheckedItemPosition();
                // Trimmed, so a title of only spaces counts as empty for both add and rename.
                String title = book_title.getText().toString().trim();
                if (v.getId() == R.id.book_add) {
                    if (title.isEmpty()) {
                        Toast.makeText(getBaseContext(), "단어장 이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // seq ascending is the display order, so one past the last seq puts it last.
                    int last = Integer.valueOf(booklist.get(booklist.size() - 1).get("seq"));
                    // Worked example: with seqs 1 and 2, the new book gets seq 3 and lands at the
                    // bottom.
                    db.bookInsert(title, last + 1);
                    // Returns early because add needs no checked row, so the selection check below
                    // must not run for it.
                    renew_List();
                    return;
                }
                // Nothing is checked on a fresh screen, and also right after a delete, since the
                // delete branch clears the choice.
                if (pos == ListView.INVALID_POSITION) {
                    Toast.makeText(getBaseContext(), "단어장을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Turns the display position into the DB key that rename and delete act on.
                int num = Integer.valueOf(booklist.get(pos).get("num"));
                // With an empty title no branch matches, so rename writes nothing, shows no toast
                // and only refreshes the list.
                if (v.getId() == R.id.book_rename && !title.isEmpty()) {
                    db.bookChangeTitle(num, title);
                } else if (v.getId() == R.id.book_delete) {
                    // MainActivity reads the first book when the current one is gone, so one stays.
                    if (booklist.size() == 1) {
                        Toast.makeText(getBaseContext(), "마지막 단어장은 삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    db.bookDelete(num);
                    // Clears the check so the position does not silently point at the row that
                    // slides up into the deleted one's place.
                    list.clearChoices();
                } else if (v.getId() == R.id.book_up || v.getId() == R.id.book_down) {
                    // Worked example: the third row (pos 2) moving up gives to = 1; moving down
                    // gives to = 3.
                    int to = v.getId() == R.id.book_up ? pos - 1 : pos + 1;
                    // Up on the first row or down on the last row returns with no DB write and no
                    // refresh.
                    if (to < 0 || to >= booklist.size()) return;
                    // Every book gets its position as seq, so books with equal seq can move too.
                    Collections.swap(booklist, pos, to);
                    // Renumbers from 1. For example, seqs 1,1,3 become 1,2,3 after the swap.
                    for (int i = 0; i < booklist.size(); i++)
                        booklist.get(i).put("seq", String.valueOf(i + 1));
                    // Sends the whole renumbered list, not just the two swapped rows.
                    db.bookChangeOrder(booklist);
                    // The check follows the moved book, so pressing the same arrow again keeps
                    // moving that book.
                    list.setItemChecked(to, true);
                }
                // Reached by rename, delete and both arrows, so the screen always shows what the
                // DB now holds.
                renew_List();
            }
        };
        findViewById(R.id.book_add).setOnClickListener(buttons);
        findViewById(R.id.book_rename).setOnClickListener(buttons);
        findViewById(R.id.book_delete).setOnClickListener(buttons);
        findViewById(R.id.book_up).setOnClickListener(buttons);
        findViewById(R.id.book_down).setOnClickListener(buttons);
    }

    /**
     * Re-reads all books and rebuilds the adapter in the same order. Both lists must be rebuilt
     * together to keep the position-to-index rule.
     */
    private void renew_List() {
        booklist = db.bookGetAll();
        adapter.clear();
        for (HashMap<String, String> book : booklist)
            adapter.add(book.get("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() runs with no setResult call here, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
