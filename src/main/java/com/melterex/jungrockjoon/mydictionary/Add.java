package com.melterex.jungrockjoon.mydictionary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Adds a word to book num, or, when started with a "word" extra, replaces that existing word/desc
 * pair in the same book.
 */
public class Add extends AppCompatActivity {

    Boolean isFixing = false; // Model 이 수정중일 경우 true (추가중일 경우 false)
    String be_w, be_de; // 수정 이전의 word, desc 값 (beforeword, beforedesc)
    int num; // 단어장 번호
    String title;

    EditText word, desc; // 단어 뜻 입력
    ImageButton add, delete, cancel; // 추가, 삭제, 취소

    DB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        db = new DB(getBaseContext());
        word = (EditText) findViewById(R.id.add_word);
        desc = (EditText) findViewById(R.id.add_desc);
        add = (ImageButton) findViewById(R.id.add_add);
        delete = (ImageButton) findViewById(R.id.add_delete);
        cancel = (ImageButton) findViewById(R.id.add_cancel);

        // ====== Intent 로부터 Extras 읽기 ====== //

        Intent intent = getIntent();
        num = intent.getIntExtra("num", -1);
        title = intent.getStringExtra("title");
        if(title == null) title = "Add";
        setTitle("- \"" + title + "\"에 단어 추가");

        // -1 is the getIntExtra default, meaning the caller passed no book number. finish() only
        // schedules the close, so the rest of onCreate still runs.
        if(num == -1){
            Toast.makeText(getBaseContext(), "단어장이 선택되지 않았습니다.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // The original pair is kept in be_w/be_de because it identifies the row to replace when
        // the add button is pressed.
        if(intent.hasExtra("word")) { // word 가 있으면, 이 Activity는 Edit 에서 수정할 때 호출된 것
            isFixing = true;
            be_w = intent.getExtras().getString("word");
            be_de = intent.getExtras().getString("desc");
            word.setText(be_w);
            desc.setText(be_de);
        }

        // 추가 버튼
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 추가 버튼 누를 때

                // Editing is a delete of the old pair followed by an insert. The new row always
                // gets star 1, whatever the old row had.
                if(isFixing) // 수정중일 경우(Edit 에서 호출된 경우) 기존 데이터 삭제 후 추가 (수정과 동일)
                    db.wordDelete(be_w,be_de,num);
                db.wordInsert(word.getText().toString(),desc.getText().toString(), num, 1); // 단어저장
                Toast.makeText(getBaseContext(), "추가 되었습니다.", Toast.LENGTH_SHORT).show();


                setResult(RESULT_OK); // Edit.java 에 Re-Load 명령
                finish();
            }
        });

        // 삭제 버튼
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches on the text currently in the fields, not on be_w/be_de, so it deletes
                // the original row only if the fields are unchanged.
                db.wordDelete(word.getText().toString(),desc.getText().toString(), num); // 삭제
                Toast.makeText(getBaseContext(), "삭제 되었습니다.", Toast.LENGTH_SHORT).show();

                setResult(RESULT_OK); // Edit.java 에 Re-Load 명령
                finish();
            }
        });
        // 취소버튼
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED); // Edit.java 에 Re-Load 명령 안함

                finish(); // Activity를 닫습니다.
            }
        });
    }
}
