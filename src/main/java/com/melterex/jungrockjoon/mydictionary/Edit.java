package com.melterex.jungrockjoon.mydictionary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Lists the words of one book, filtered by the search box, and opens Add for new words and for
 * long-pressed ones.
 */
public class Edit extends AppCompatActivity {

    private String title;

    private Lv_Adapter adapter;
    private DB db;
    private EditText find_text;
    private int num; // 현재 단어장의 번호
    /**
     * Request code for Add. onActivityResult reloads the list only for this code together with
     * RESULT_OK.
     */
    private static int Add_activity = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        setTitle("현재 단어장 : " + title);
        num = intent.getIntExtra("num", -1);

        // -1 means no "num" extra was passed. finish() does not stop the rest of onCreate from
        // running.
        if(num == -1){
            Toast.makeText(getBaseContext(), "단어장이 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
            finish();
        }

        db = new DB(getBaseContext()); // 단어장 DB 생성
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Back 버튼 이벤트 활성화
        ListView Lv = (ListView) findViewById(R.id.edit_listview);
        Button addbtn = (Button) findViewById(R.id.edit_addbtn);
        find_text = (EditText) findViewById(R.id.edit_edittext);
        adapter = new Lv_Adapter(getBaseContext(),db, num);

        Lv.setAdapter(adapter);

        // 단어를 입력하여 단어를 찾습니다.
        find_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the search box re-runs db.find against the database with the full
                // text.
                renew_List(find_text.getText().toString());
            }
        });

        // The initial empty search lists every word in the book.
        renew_List("");

        // 단어를 길게 누르면 세부 사항을 수정할 수 있는 Activity를 호출합니다.
        Lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
                // position indexes adapter.Datas, which is the list from the most recent
                // renew_List.
                String word = adapter.Datas.get(position).get("word"); // word to send
                String desc = adapter.Datas.get(position).get("desc"); // desc to send
                Bundle bundle = new Bundle();
                bundle.putString("word",word); // send word
                bundle.putString("desc",desc); // send desc
                bundle.putInt("num", num); // send booknum(num)
                bundle.putString("title",title); // send title
                Intent intent = new Intent(getBaseContext(), Add.class); // call for Add.class
                intent.putExtras(bundle); // Add Activity 에서 Data Receive 를 위해 Intent에 추가한다.

                startActivityForResult(intent, Add_activity); // 단어추가 Activity 호출
                // Returning false leaves the long press unconsumed, so the ListView may also
                // deliver a normal item click.
                return false;
            }
        });

        // 추가 버튼 클릭 Listener 부여
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("num", num); // send booknum(num)
                bundle.putString("title",title); // send title
                Intent intent = new Intent(getBaseContext(), Add.class); // call for Add.class
                intent.putExtras(bundle); // Add Activity 간 전달사항

                // No "word" extra is sent here, so Add opens in insert mode.
                startActivityForResult(intent, Add_activity); // 단어추가 Activity 호출
            }
        });
    }

    public void renew_List(String txt){
        // Replaces the adapter's list with the new query result instead of merging.
        adapter.set_Data(db.find(txt, num)); // 단어 목록을 다시 불러옵니다.
    }

    // 백버튼 등 처리
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if(id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    // Activity 종료 이후 처리사항 정의
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if(requestCode == Add_activity){ // Add Activity 호출 후의 이벤트 처리
            // Reloads with the current search text so the filter survives the return.
            // RESULT_CANCELED leaves the list as it is.
            if(resultCode == RESULT_OK) // Add Activity에서 RESULT_OK를 보냈을 때 Code
                renew_List(find_text.getText().toString()); // 단어 목록 다시 불러옵니다.
            // return OK 이외의 경우 별도의 처리가 필요 없음.
        }
    }
}
