/*
 * Runs the main flashcard screen. It deals the words of the current book in a shuffled order and
 * shows them one card at a time, hiding the meaning until the user taps it. The inner Quiz_State
 * holds the deck, its size and a 1-based position, and Quiz moves that position and redraws the
 * card. The current book number and the deck are kept in the "Dictionary" shared preferences,
 * written in onPause and read back in onCreate, so the same card reappears after a restart. The
 * drawer lists books from DB and leads to other screens, and their results rebuild the drawer and,
 * when the book changed, the deck.
 */
package com.melterex.jungrockjoon.mydictionary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.melterex.jungrockjoon.mydictionary.Book.BookListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Lets the anonymous listeners below hand the activity to dialogs, since inside them this
     * names the listener.
     */
    MainActivity thisActivity = this;
    static int REQUEST_BOOK_SETTING = 1;
    static int REQUEST_TO_CSV = 2;

    /**
     * Shares the value 1 with REQUEST_BOOK_SETTING, and Search_reqCode shares 2 with
     * REQUEST_TO_CSV, so returning from Add or Edit runs the book-settings branch of
     * onActivityResult and returning from Search runs the export branch.
     */
    private final int Edit_reqCode = 1;
    private final int Search_reqCode = 2;

    public DrawerLayout drawer;
    private FloatingActionMenu menu;
    /**
     * Rows from db.bookGetAll, each read by its "title" and "num" keys; every refreshDrawerItems
     * call reloads it.
     */
    private List<HashMap<String, String>> booklist;
    private DB db;
    //Quiz variable
    private ImageView star;
    private TextView word, desc, blind, cnt;
    private RelativeLayout sound;
    public CheckBox checked;
    private CheckBox change_word_desc;
    private TextToSpeech TTS;
    /**
     * Created in onCreate after load_now_book and replaced by newQuiz; Quiz reads and moves its
     * position.
     */
    private Quiz_State quiz_state;
    //Book, num
    public String now_book_name;
    /**
     * Book number read from and saved to the "now_book" preference; DB queries for words and stars
     * are scoped by it.
     */
    public int now_book_num;

    private Gson gson = new Gson();
    //Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    public MainActivity() {
        now_book_name = "";
        now_book_num = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // DB is built on the base context and serves both the drawer's book list and the quiz's
        // words and stars.
        db = new DB(getBaseContext());

        //Right Buttons
        FloatingActionButton fab_add = (FloatingActionButton) findViewById(R.id.fab_Add);
        FloatingActionButton fab_edit = (FloatingActionButton) findViewById(R.id.fab_Edit);
        FloatingActionButton fab_search = (FloatingActionButton) findViewById(R.id.fab_Search);
        menu = (FloatingActionMenu) findViewById(R.id.fab);

        // Add, Edit and Search each receive the current book title and number as the "title" and
        // "num" extras, and each closes the menu with animation first.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);
                Intent intent = new Intent(getBaseContext(), Add.class);
                intent.putExtra("title", now_book_name);
                intent.putExtra("num", now_book_num);
                startActivityForResult(intent, Edit_reqCode);
            }
        });
        fab_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);
                Intent intent = new Intent(getBaseContext(), Edit.class);
                intent.putExtra("title", now_book_name);
                intent.putExtra("num", now_book_num);
                startActivityForResult(intent, Edit_reqCode);
            }
        });
        fab_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.close(true);
                Intent intent = new Intent(getBaseContext(), Search.class);
                intent.putExtra("title", now_book_name);
                intent.putExtra("num", now_book_num);
                startActivityForResult(intent, Search_reqCode);
            }
        });



        //Quiz Layout
        ImageView next = (ImageView) findViewById(R.id.quiz_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Quiz("next");
            }
        });
        ImageView prev = (ImageView) findViewById(R.id.quiz_prev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Quiz("prev");
            }
        });
        word = (TextView) findViewById(R.id.quiz_word);
        sound = (RelativeLayout) findViewById(R.id.quiz_sound);
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks whatever the word field shows, which is the description when the sides
                // are swapped.
                TTS.speak(word.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        desc = (TextView) findViewById(R.id.quiz_desc);
        // Tapping the shown answer hides it again behind the blind, and tapping the blind reveals
        // it, so the two views alternate.
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blind.setVisibility(View.VISIBLE);
                desc.setVisibility(View.INVISIBLE);
            }
        });
        blind = (TextView) findViewById(R.id.quiz_blind);
        blind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blind.setVisibility(View.INVISIBLE);
                desc.setVisibility(View.VISIBLE);
            }
        });

        cnt = (TextView) findViewById(R.id.quiz_cnt);
        star = (ImageView) findViewById(R.id.quiz_star);
        checked = (CheckBox) findViewById(R.id.quiz_check);
        // The box's new state is passed to a YesNoDial under "change_star" rather than acted on
        // here.
        checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YesNoDial dialog = new YesNoDial();
                dialog.setStateNCurrent("change_star", checked.isChecked());
                dialog.show(getFragmentManager(), "No");
                dialog.setActivity(thisActivity);
            }
        });
        change_word_desc = (CheckBox) findViewById(R.id.quiz_change);
        // Restores the swap-sides choice saved by the listener below, defaulting to the word on
        // top.
        change_word_desc.setChecked(getBaseContext().getSharedPreferences("Dictionary", Context.MODE_PRIVATE)
                .getBoolean("quiz_change_word_desc", false));
        change_word_desc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("Dictionary", Context.MODE_PRIVATE).edit();
                editor.putBoolean("quiz_change_word_desc", b);
                editor.apply();
                // Redraws the current card with the new sides without moving the position.
                Quiz("now");
            }
        });

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the star of the shown card; a result of 3 means no card is shown, and
                // the icon is left as it is.
                int stat = quiz_state.change_now_star();
                if (stat == 1)
                    star.setImageResource(android.R.drawable.star_big_on);
                else if (stat == 0)
                    star.setImageResource(android.R.drawable.star_big_off);
            }
        });
        // The book number must be loaded before Quiz_State, because a fresh deal queries words by
        // now_book_num, and the constructor also sets the star box, so that box must already be
        // found. Quiz("next") then shows the card at the restored position.
        load_now_book();
        quiz_state = new Quiz_State();
        Quiz("next");

        // Drawer setup comes after the quiz and fills now_book_name and the title from the book
        // list.
        init_Drawer(toolbar);

        // Logs one select-content event each time the activity is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "init");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "initialize");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Reads the current book number, 0 when never saved; refreshDrawerItems later falls back to
     * the first book if the number matches none.
     */
    public void load_now_book() {
        SharedPreferences pref = getBaseContext().getSharedPreferences("Dictionary", Context.MODE_PRIVATE);
        now_book_num = pref.getInt("now_book", 0);
    }
    public void save_now_book() {
        SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("Dictionary", Context.MODE_PRIVATE).edit();
        editor.putInt("now_book", now_book_num);
        editor.apply();
    }
    /**
     * Connects the drawer to the toolbar's toggle, routes the fixed items to NavListener and fills
     * in the book entries.
     */
    public void init_Drawer(Toolbar toolbar) {
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        //Other Menu Click Listener
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavListener());
        refreshDrawerItems();
    }

    /**
     * Clears the first submenu of the navigation menu and adds one checkable item per book, each
     * carrying its book number as an Intent extra so the click handler can read it back.
     */
    public void refreshDrawerItems() {
        booklist = db.bookGetAll();
        NavigationView navi = (NavigationView) findViewById(R.id.nav_view);
        SubMenu menu = navi.getMenu().getItem(0).getSubMenu();
        menu.clear();
        boolean has_current = false;
        for (HashMap<String, String> row : booklist){
            MenuItem item = menu.add(row.get("title"));
            item.setIcon(R.drawable.ic_menu_abook);
            Intent intent = new Intent();
            intent.putExtra("num", Integer.valueOf(row.get("num")));
            item.setIntent(intent);
            item.setCheckable(true);
            // Matching the stored number picks the name shown in the title.
            if (now_book_num == Integer.valueOf(row.get("num"))) {
                now_book_name = row.get("title");
                has_current = true;
            }
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    String title = String.valueOf(menuItem.getTitle());
                    Intent intent = menuItem.getIntent();
                    // -1 marks an item without a number. Clicking the current book does nothing;
                    // any other book opens a confirmation dialog that receives the number, title
                    // and item.
                    int num = intent.getIntExtra("num", -1);
                    if (num != -1 && now_book_num != num) {
                        YesNoDial dialog = new YesNoDial();
                        dialog.setStateForChangeBook("change_book", num, title, menuItem);
                        dialog.setActivity(thisActivity);
                        dialog.show(getFragmentManager(), "No");
                    }
                    return true;
                }
            });
        }
        // When the stored number matches no book, the first row becomes the current book.
        if (!has_current){
            now_book_num = Integer.valueOf(booklist.get(0).get("num"));
            now_book_name = booklist.get(0).get("title");
        }
        this.setTitle("현재 단어장 : " + now_book_name);
    }

    /**
     * Deals a new deck from the current book, limited by the star box's state, and shows its first
     * card.
     */
    public void newQuiz() {
        quiz_state = new Quiz_State(checked.isChecked());
        Quiz("next");
    }

    /**
     * "menu" is "next", "prev" or any other value to redraw the current card. quiz_state.now is
     * the 1-based position of the shown card, so the shown card is random.get(now - 1).
     */
    public void Quiz(String menu) {
        // At the end of the deck, e.g. cnt 3 and now 3, now drops to 2, so the step below shows
        // the last card again and now returns to 3.
        if (menu.equals("next") && quiz_state.isOverflow() && quiz_state.cnt != 0) {
            Toast.makeText(getBaseContext(), "단어장을 다 돌았습니다.\n오른쪽 위에 새로고침 해주세요.", Toast.LENGTH_SHORT).show();
            quiz_state.now = quiz_state.cnt - 1;
        }
        // Empty deck: shows a placeholder with 0/0 and an unlit star, and leaves the position
        // alone.
        if (quiz_state.cnt == 0) {
            blind.setVisibility(View.VISIBLE);
            desc.setVisibility(View.INVISIBLE);
            cnt.setText("0/0");
            word.setText("단어가 없습니다.");
            desc.setText("Edit에서 추가할 수 있습니다.\n별표 단어만을 체크하거나\n오른쪽 위 새로고침 해주세요.");

            star.setTag(3);
            star.setImageResource(android.R.drawable.star_big_off);
            return;
        }
        HashMap<String, String> card;
        if (menu.equals("next")) {
            // Shows the card at index now and then advances, so now again counts the shown card.
            card = quiz_state.random.get(quiz_state.now++);
        } else if (menu.equals("prev")) {
            // On the first card, now is set to 2 so the decrement below lands on 1 and the first
            // card is shown again; otherwise, e.g. now 3 becomes 2 and index 1 is shown.
            if (quiz_state.now <= 1) {
                Toast.makeText(getBaseContext(), "첫페이지 입니다.", Toast.LENGTH_SHORT).show();
                quiz_state.now = 2;
            }
            quiz_state.now--;
            card = quiz_state.random.get(quiz_state.now - 1);
        } else { //now
            card = quiz_state.random.get(quiz_state.now - 1);
        }

        // Each draw hides the answer behind the blind until the user taps it.
        blind.setVisibility(View.VISIBLE);
        desc.setVisibility(View.INVISIBLE);
        cnt.setText(quiz_state.now + "/" + quiz_state.cnt);
        // The swap box decides which field is asked and which is the hidden answer.
        if (!change_word_desc.isChecked()) {
            desc.setText(card.get("desc"));
            word.setText(card.get("word"));
        } else {
            desc.setText(card.get("word"));
            word.setText(card.get("desc"));
        }

        // Only "1" and "0" change the icon; any other star value leaves the previous icon in
        // place.
        if (card.get("star").equals("1"))
            star.setImageResource(android.R.drawable.star_big_on);
        if (card.get("star").equals("0"))
            star.setImageResource(android.R.drawable.star_big_off);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both screens lead back here to rebuild the drawer from the database. When the current
        // book was deleted, the deck is dealt again for the book that takes its place.
        if (requestCode == REQUEST_BOOK_SETTING) {
            int old_book_num = now_book_num;
            refreshDrawerItems();
            if (old_book_num != now_book_num) newQuiz();
        }
        if (requestCode == REQUEST_TO_CSV) {
            refreshDrawerItems();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item opens a confirmation dialog in the "refresh" state.
        if (item.getItemId() == R.id.menu_renew) {
            YesNoDial dialog = new YesNoDial();
            dialog.setState("refresh");
            dialog.setActivity(this);
            dialog.show(getFragmentManager(), "No");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The engine is rebuilt on each resume because onPause shuts it down; US English is set
        // once initialisation calls back.
        TTS = new TextToSpeech(getBaseContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                TTS.setLanguage(Locale.US);
            }
        });
        TTS.speak("", TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        TTS.stop();
        TTS.shutdown();
        // Saving here lets the next onCreate restore the deck, the position and the current book.
        quiz_state.Quiz_Save();
        save_now_book();
    }


    //Back press counter
    int cnts = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Auto-repeated back events are ignored. Back closes the drawer first, then the open
        // action menu, and only then counts toward exiting.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (menu.isOpened()) {
                menu.close(true);
            } else {
                // A first press shows a toast, and a second press within about 2 seconds finishes
                // the activity; a background thread resets the counter to 0 after that time. Each
                // press starts its own reset thread.
                if (cnts == 0) {
                    Toast.makeText(getBaseContext(), "한번더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                cnts = 1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cnts = 0;
                    }
                }).start();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles the fixed drawer items, while book entries use their own click listeners. Returning
     * false leaves the tapped item unselected.
     */
    private class NavListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.nav_book_settings:
                    Intent intent = new Intent(getBaseContext(), BookListActivity.class);
                    // Book settings and export are started for a result so that onActivityResult
                    // can rebuild the drawer.
                    startActivityForResult(intent, REQUEST_BOOK_SETTING);
                    break;
                case R.id.nav_book_export:
                    Intent intent_for_to_csv = new Intent(getBaseContext(), ToCSV.class);
                    startActivityForResult(intent_for_to_csv, REQUEST_TO_CSV);
                    break;

                case R.id.nav_review:
                    // Opens the app's store listing through a view intent.
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                    marketLaunch.setData(Uri.parse("market://details?id=com.melterex.jungrockjoon.mydictionary"));
                    startActivity(marketLaunch);
                    break;
                case R.id.nav_youtube:
                    Intent youtube = new Intent(Intent.ACTION_VIEW);
                    youtube.setData(Uri.parse("https://youtu.be/DoVfk4obMOo"));
                    startActivity(youtube);
                    break;
                case R.id.nav_search:
                    marketLaunch = new Intent(Intent.ACTION_VIEW);
                    marketLaunch.setData(Uri.parse("market://details?id=net.melterex.searchwords"));
                    startActivity(marketLaunch);
                    break;
                case R.id.nav_send:
                    // Sends through any app that accepts the rfc822 type, picked in a chooser;
                    // with none installed, a toast is shown instead.
                    Intent mail = new Intent(Intent.ACTION_SEND);
                    mail.setType("message/rfc822");
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mydictionary.example"});
                    mail.putExtra(Intent.EXTRA_SUBJECT, "문의 합니다.");
                    mail.putExtra(Intent.EXTRA_TEXT, "내용 : ");
                    try {
                        startActivity(Intent.createChooser(mail, "Send mail..."));

                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getBaseContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * The deck is a shuffled list of word rows with "word", "desc" and "star" keys, plus its size
     * cnt and now, the 1-based position of the shown card, which is 0 before the first draw.
     */
    private class Quiz_State {
        private int cnt;
        private int now;
        private List<HashMap<String, String>> random;

        /**
         * Restores a deck saved by Quiz_Save. It falls back to a fresh deal when nothing is saved,
         * when the JSON fails to parse, or when the saved count is 0 or differs from the list
         * size.
         */
        private Quiz_State() {
            SharedPreferences pref = getBaseContext().getSharedPreferences("Dictionary", Context.MODE_PRIVATE);
            String saved = pref.getString("random", "null");
            if (!saved.equals("null")) {
                try {
                    JSONArray jsonArray = new JSONArray(saved);
                    random = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject json = jsonArray.getJSONObject(i);
                        Iterator<String> it = json.keys();
                        HashMap<String, String> val = new HashMap<>();
                        while (it.hasNext()) {
                            String key = it.next();
                            val.put(key, json.getString(key));
                        }
                        random.add(val);
                    }
                    // One is subtracted because onCreate calls Quiz("next") right after, which
                    // shows index now and then increments it: a saved 5 becomes 4, index 4 is
                    // shown again and now returns to 5.
                    now = pref.getInt("now", 0) - 1;
                    if (now < 0) now = 0;
                    // Restores the star box from the saved deck so it matches how that deck was
                    // dealt.
                    checked.setChecked(pref.getBoolean("star", false));
                    cnt = pref.getInt("cnt", 0);
                    if (cnt != random.size() || cnt == 0) {
                        loadFresh();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFresh();
                }
            } else {
                loadFresh();
            }
        }

        /**
         * Deals the words DB returns for the star flag and the current book, in random order.
         */
        private Quiz_State(boolean star) {
            random = new ArrayList<>();
            List<HashMap<String, String>> words = db.wordGetAll(star, now_book_num);
            cnt = words.size();
            now = 0;
            Boolean[] check = new Boolean[cnt];
            for (int i = 0; i < cnt; i++) check[i] = false;
            Random r = new Random();
            int x;
            // Rejection sampling: an index already used is drawn again by undoing the loop step,
            // so each word is added exactly once. For example, with 3 words the draws 2, 2, 0, 1
            // add words 2, 0, 1. The expected number of draws grows as about cnt times the natural
            // log of cnt.
            for (int i = 0; i < cnt; i++) {
                x = r.nextInt(cnt);
                if (check[x]) {
                    i--;
                    continue;
                }
                check[x] = true;
                random.add(words.get(x));
            }
        }

        // Replaces this state with a newly shuffled one of all words in the current book
        private void loadFresh() {
            Quiz_State fresh = new Quiz_State(false);
            random = fresh.random;
            now = fresh.now;
            cnt = fresh.cnt;
        }

        private void Quiz_Save() {
            SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("Dictionary", Context.MODE_PRIVATE).edit();
            // Gson writes the list as a JSON array of objects, the shape the restoring constructor
            // reads back with org.json.
            editor.putString("random", gson.toJson(random));
            editor.putInt("now", now);
            editor.putInt("cnt", cnt);
            editor.putBoolean("star", checked.isChecked());
            editor.apply();
        }

        /**
         * True once the last card is shown or the deck is empty.
         */
        private boolean isOverflow() {
            if (cnt <= now) return true;
            else return false;
        }

        /**
         * Flips the star of the shown card both in the deck and in DB, keyed by word, description
         * and book number. Returns the new state as 1 or 0, or 3 when no card is shown.
         */
        private int change_now_star() {
            if (now - 1 < 0 || now - 1 >= cnt || cnt == 0) {
                return 3;
            }
            String word = random.get(now - 1).get("word");
            String desc = random.get(now - 1).get("desc");
            if (random.get(now - 1).get("star").equals("0")) {
                random.get(now - 1).put("star", "1");
                db.wordSetStar(word, desc, "1", now_book_num);
                return 1;

            } else {
                random.get(now - 1).put("star", "0");
                db.wordSetStar(word, desc, "0", now_book_num);
                return 0;
            }
        }
    }
}
