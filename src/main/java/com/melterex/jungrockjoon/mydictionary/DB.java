package com.melterex.jungrockjoon.mydictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens two tables: dic holds the words, and its book column holds a booklist.num.
 */
public class DB extends SQLiteOpenHelper{

    private static final String DB_NAME = "WORD_DIC"; // 데이터베이스 기본 이름
    /**
     * Raising this runs onUpgrade, which only acts when the old version is 1.
     */
    private static final int DB_VERSION = 2; // Version 주의!

    public DB(Context context){ // Default Constructor
        super(context, DB_NAME, null, DB_VERSION);
    }

    List<HashMap<String,String>> find(String word, int num) { // word 이상인 단어를 사전순으로 모두 검색

        // Returns every word in book num that sorts at or after the given text, in ascending
        // order, so the list starts at the first match instead of being a prefix filter. Empty
        // text returns the whole book. Stored words are lowercase while this text is not, so "B"
        // sorts before every lowercase word and returns them all.
        word = strchange(word); //script 의 수정 가능성에 대비하여 수정. (' -> '')

        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT " + "word, desc, star" + " from dic"
                + " WHERE word >= '" + word + "' " + "and book=" + num +  " ORDER BY word ASC;";

        List<HashMap<String,String>> Datas = new ArrayList<HashMap<String,String>>();

        Cursor cursor = db.rawQuery(query, null);
        // while문을 통해 Cursor가 가리키는 Row의 모든 값을 append함
        while(cursor.moveToNext()) { // 여기서 Cursor에는 word, desc, star 3개의 Column이 존재하고 Cursor는 반환된 쿼리의 경로를 따라감
            HashMap<String, String> DATA = new HashMap<String, String>();
            DATA.put("word", cursor.getString(0));
            DATA.put("desc", cursor.getString(1));
            // star comes back as the string "0" or "1". Lv_Adapter compares against these strings.
            DATA.put("star", cursor.getString(2));

            Datas.add(DATA);
        }
        cursor.close();
        return Datas;
    }

    void wordInsert(String word, String desc, int num, int star){ // 단어, 뜻, 각 단어장의 num, 즐겨찾기 여부 를 이용하여 단어 추가

        // Only ASCII A-Z are lowered, so "Apple" becomes "apple" and all other characters are
        // kept.
        char[] arr = word.toCharArray(); // word 의 대문자를 소문자로 변경
        for(int i=0; i<arr.length; ++i)
            if('A' <= arr[i] && arr[i] <= 'Z')
                arr[i] = (char)(arr[i]-'A'+'a');
        word = String.valueOf(arr);

        word = strchange(word); // script 수정
        desc = strchange(desc); //script 수정

        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor;
        // The insert is skipped when the same word, desc and book already exist. The same word
        // with a different desc is still added.
        cursor = db.rawQuery("SELECT word from dic WHERE word = '"+ word +"' " +
                "and desc='" + desc +"' and book=" + num + ";", null); // 중복 체크
        if(!cursor.moveToNext())
            db.execSQL("INSERT INTO dic(word,desc,star,book) values(" + // 매개변수 값을 대입해서 삽입
                    "'" + word + "'" + "," + "'" + desc + "'" + ", "
                    + star + " , " + num + ");");

        cursor.close();
    }

    void wordDelete(String word, String desc, int num){ // 단어 뜻 삭제
        word = strchange(word); //script 수정
        desc = strchange(desc); //script 수정

        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this word, desc and book, including duplicates.
        db.execSQL( "DELETE from dic where word = '"+ word +"' " +
                "and desc='" + desc +"' and book=" + num + ";"); // 매개변수 값을 대입해서 삭제
    }

    void wordSetStar(String word, String desc, String star , int num){ // 단어,뜻 즐겨찾기 여부 수정
        word = strchange(word); //script 수정
        desc = strchange(desc); //script 수정

        SQLiteDatabase db = getWritableDatabase(); // 쓰기 가능한 SQLite를 열고 데이터를 저장
        // star goes in unquoted, so callers pass "0" or "1".
        db.execSQL("UPDATE dic SET star = " + star + " WHERE word = " + "'" + word + "'"
                + " and desc='" + desc + "' and book=" + num + ";"); // 매개변수 값을 대입해서 수정
    }

    /**
     * With getOnly, only rows with star 1 are returned. There is no ORDER BY, so order is whatever
     * SQLite returns.
     */
    List<HashMap<String,String>> wordGetAll(boolean getOnly, int num){
        List<HashMap<String,String>> Words = new ArrayList<HashMap<String,String>>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;

        if(getOnly) // 즐겨찾기 단어만 골라옵니다.
            cursor = db.rawQuery(
                    "SELECT word, desc, star FROM dic WHERE star=1 AND book=" + String.valueOf(num) + ";",null);
        else  // 전부 골라옵니다.
            cursor = db.rawQuery("SELECT word, desc, star FROM dic WHERE book=" + String.valueOf(num) + ";",null);

        while(cursor.moveToNext()){
            HashMap<String,String> hash = new HashMap<String,String>();
            hash.put("word",cursor.getString(0));
            hash.put("desc",cursor.getString(1));
            hash.put("star",cursor.getString(2));
            Words.add(hash);
        }
        cursor.close();
        return Words;
    }

    /**
     * Returns -1 when no row has both this title and seq. If several rows match, the first one is
     * used.
     */
    public int find_booknum(String title, int seq){ // 단어장 번호 반환, 없으면 -1

        title = strchange(title);

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT num FROM booklist WHERE title = '" +
                    title + "' and seq = " + String.valueOf(seq) + ";",null);

        if(cursor.getCount()==0) { // 없음
            cursor.close();
            return -1;
        } else
            cursor.moveToNext();

        int tnum = Integer.valueOf(cursor.getString(0));
        cursor.close();

        return tnum;
    }

    public void bookInsert(String title, int seq){ // books manage table 에 신규 단어장 추가

        title = strchange(title);

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT INTO booklist(title,seq) VALUES('" + title + "', " + String.valueOf(seq) + ");");
    }

    /**
     * Deletes the book's words first, then its booklist row, both keyed by num.
     */
    public void bookDelete(int num){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM dic WHERE book = " + String.valueOf(num) + ";"); // 해당번호 dic 삭제
        db.execSQL("DELETE FROM booklist WHERE num = " + String.valueOf(num) + ";"); // 해당번호 booklist 삭제
    }

    /**
     * Each map needs "num" and "seq" values, which are inserted unquoted.
     */
    public void bookChangeOrder(List<HashMap<String,String>> booklist){ // 단어장 순서 변경

        SQLiteDatabase db = getWritableDatabase();
        for(HashMap<String,String> tlist: booklist) // 각 단어장의 seq 갱신
            db.execSQL("UPDATE booklist SET seq = " + tlist.get("seq") + " WHERE num = " + tlist.get("num") + ";");
    }

    public void bookChangeTitle(int num, String newTitle){

        newTitle = strchange(newTitle);

        getWritableDatabase().execSQL("UPDATE booklist SET title = '"
            + newTitle + "' WHERE num = " + num + ";");
    }

    public List<HashMap<String,String>> bookGetAll(){ // booklist에 대한 정보를 모두 가지고 옴

        List<HashMap<String,String>> Words = new ArrayList<HashMap<String,String>>();

        SQLiteDatabase db = getReadableDatabase();
        // Ascending seq is the display order of the books.
        Cursor cursor = db.rawQuery("SELECT num, title, seq FROM booklist ORDER BY seq ASC;", null);
        while(cursor.moveToNext()){
            HashMap<String,String> hash = new HashMap<String,String>();
            hash.put("num",cursor.getString(0));
            hash.put("title",cursor.getString(1));
            hash.put("seq",cursor.getString(2));
            Words.add(hash);
        }
        cursor.close();
        return Words;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        System.out.println("Database is onCreated");
        // book defaults to 1, so a row inserted without a book belongs to the first book that
        // init_booklist creates.
        db.execSQL("CREATE TABLE" +
                " dic(id INTEGER AUTO_INCREMENT PRIMARY KEY, word TEXT, desc TEXT, star INTEGER DEFAULT 0," +
                " book INTEGER DEFAULT 1);"); // 데이터 저장 DB 형식
        init_booklist(db); // 처음 생성시 booklist 초기화
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        System.out.println("Database is onUpdated from " + String.valueOf(oldVersion) + " to " + String.valueOf(newVersion));

        // Version 1 databases get the book column, which puts their existing words in book 1, and
        // get the booklist table. Upgrades from any other version change nothing.
        if(oldVersion == 1){
            if(newVersion != 1){
                // Original DB 로부터 booklist 생성 및 버전 교체
                db.execSQL("ALTER TABLE dic ADD COLUMN book INTEGER DEFAULT 1");
                init_booklist(db); // booklist 생성
            }
        }
    }

    private void init_booklist(SQLiteDatabase db){
        // num INTEGER PRIMARY KEY aliases the rowid, so on this empty table the two default books
        // get num 1 and 2.
        db.execSQL("CREATE TABLE booklist(num INTEGER PRIMARY KEY, title TEXT, seq INTEGER);");
        db.execSQL("INSERT INTO booklist(title,seq) VALUES('단어장 1', 1);"); // 1번 단어장 생성
        db.execSQL("INSERT INTO booklist(title,seq) VALUES('단어장 2', 2);"); // 2번 단어장 생성
    }

    private String strchange(String str){
        // Doubles single quotes so the value can sit inside a SQL string literal: "it's" becomes
        // "it''s". A null argument throws NullPointerException.
        return str.replace("'","''");
    }
}
