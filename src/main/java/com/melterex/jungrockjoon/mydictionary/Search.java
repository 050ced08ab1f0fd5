/*
 * Looks up a typed word in one of four web dictionaries inside a WebView, and turns clipboard
 * copies into word cards for the word book whose number and title arrive in the launching intent.
 * The search button builds the lookup URL from the chosen radio button. A listener on the system
 * clipboard works only while this screen is in front, and it takes each copied text as the
 * description of the searched word. With fast-add checked, the card goes straight into the
 * database; otherwise the Add screen opens prefilled. The fast-add choice is saved to preferences
 * on pause and restored on create.
 */
package com.melterex.jungrockjoon.mydictionary;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

public class Search extends AppCompatActivity {
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private DB db;
    /**
     * Word book number taken from the intent; -1 means none was passed, and the screen then
     * closes.
     */
    private int num;
    private String title;
    private WebView result;
    private EditText word;
    private RadioGroup radio;
    private ScrollView notice;
    private CheckBox fastadd;
    /**
     * Set by the clipboard callback and cleared by a helper thread 100 ms later; the callback
     * reads it to drop repeat notifications.
     */
    private boolean alreadyRun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        setTitle("현재 단어장 : " + title);
        num = intent.getIntExtra("num", -1);
        if (num == -1) {
            Toast.makeText(getBaseContext(), "단어장이 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
            // finish does not return, so the rest of onCreate still runs before the screen closes.
            finish();
        }

        db = new DB(getBaseContext());
        word = (EditText) findViewById(R.id.search_word);
        result = (WebView) findViewById(R.id.search_webview);
        radio = (RadioGroup) findViewById(R.id.search_radio);
        notice = (ScrollView) findViewById(R.id.search_notice);
        fastadd = (CheckBox) findViewById(R.id.search_fastadd);

        // The same preference file and key are written in onPause, so the checkbox keeps its last
        // state between visits; it starts unchecked when nothing is stored.
        SharedPreferences pref = getBaseContext().getSharedPreferences("Search", 0);
        fastadd.setChecked(pref.getBoolean("fast_add_checked", false));

        // One option is preselected so the switch below finds a match; with no button checked, url
        // would stay empty.
        radio.check(R.id.search_radio_daum);

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notice.setVisibility(View.INVISIBLE);
                result.setVisibility(View.VISIBLE);
                String url = "";
                switch (radio.getCheckedRadioButtonId()) {
                    case R.id.search_radio_daum:
                        // Uri.encode escapes the typed text for use in the URL, e.g. "ice cream"
                        // becomes "ice%20cream".
                        url = "http://dic.daum.net/search.do?q=" + Uri.encode(word.getText().toString()) + "&dic=eng&search_first=Y";
                        break;
                    case R.id.search_radio_dic:
                        url = "http://dictionary.reference.com/browse/" + Uri.encode(word.getText().toString()) + "?s=t";
                        break;
                    case R.id.search_radio_naver:
                        url = "https://m.search.naver.com/search.naver?where=m_ldic&sm=mtb_nmr&query=" + Uri.encode(word.getText().toString()) + "&ie=utf8";
                        break;
                    case R.id.search_radio_wordref:
                        url = "http://www.wordreference.com/enko/" + Uri.encode(word.getText().toString());
                        break;
                }
                result.getSettings().setJavaScriptEnabled(true);
                // A plain WebViewClient keeps links and redirects inside this WebView instead of
                // handing them to an external browser.
                result.setWebViewClient(new WebViewClient());
                result.loadUrl(url);
            }
        });

        // The listener is registered with the system clipboard service, which outlives this
        // activity, so onDestroy must remove it again.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // isRunning is true only between onResume and onPause, so copies made while this
                // screen is not in front are ignored. alreadyRun swallows further change callbacks
                // for 100 ms: two callbacks 30 ms apart add one card, not two. A cleared clip has
                // no text and is ignored.
                if (isRunning && !alreadyRun && clipboardManager.getText() != null) {
                    alreadyRun = true;
                    CharSequence clipboardText = clipboardManager.getText();
                    // Fast add stores the searched word with the copied text as its description in
                    // book num; the final 1 is the star flag, in the same position ToCSV uses when
                    // it imports cards.
                    if (fastadd.isChecked()) {
                        db.wordInsert(word.getText().toString(), clipboardText.toString(), num, 1);
                        Toast.makeText(getBaseContext(), word.getText().toString() + " 가 추가되었습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Otherwise the user reviews the card on the Add screen before it is
                        // saved.
                        Addword(clipboardText.toString());
                    }
                    // The reset runs on its own thread so the 100 ms sleep does not block the main
                    // thread.
                    Thread waitingTerm = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //0.1초간 쉼, 그리고 true를 false 로 바꿈
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            alreadyRun=false;
                        }
                    });
                    waitingTerm.start();


                }
            }
        });
        alreadyRun = false;
    }

    /**
     * Opens the Add screen with the searched word, the copied text as its description, and the
     * current book number and title. FLAG_ACTIVITY_SINGLE_TOP reuses an Add screen already on top
     * instead of stacking a second one.
     */
    public void Addword(String clipboardText) {
        Intent intent = new Intent(getBaseContext(), Add.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("word", word.getText().toString());
        intent.putExtra("desc", clipboardText);
        intent.putExtra("num", num);
        intent.putExtra("title", title);
        this.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isRunning;

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // apply writes in the background; saving on every pause keeps the choice even if the
        // process is later killed.
        SharedPreferences pref = getBaseContext().getSharedPreferences("Search", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("fast_add_checked", fastadd.isChecked());
        editor.apply();
        isRunning = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clipboardManager.removePrimaryClipChangedListener(clipListener);
    }
}
