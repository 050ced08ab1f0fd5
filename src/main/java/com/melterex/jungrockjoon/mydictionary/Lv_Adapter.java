/*
 * Feeds a ListView with the word rows of one word book, each a map holding "word", "desc" and
 * "star" strings. Edit loads rows through set_Data from DB.find and reads Datas by position for
 * long clicks, so the list order must match the rows on screen. Each row shows a filled or empty
 * star. Tapping the star flips the value in the in-memory map, then saves it with DB.wordSetStar
 * using the row's word, desc and book number.
 */
package com.melterex.jungrockjoon.mydictionary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Lv_Adapter extends BaseAdapter {
    Context mContext;
    int num;

    DB mDb;
    /**
     * getView calls equals on the "star" value, so every map needs that key.
     */
    List<HashMap<String,String>> Datas= new ArrayList<HashMap<String,String>>();

    public Lv_Adapter(Context context, DB db, int num){
        this.mContext = context;
        this.mDb = db;
        this.num = num;
    }

    public void add_Data(HashMap<String,String> data){
        Datas.add(data);
        notifyDataSetChanged(); // 알림, ListView 갱신
    }

    /**
     * Keeps the caller's list instead of copying it, so star toggles later write into those same
     * maps.
     */
    public void set_Data(List<HashMap<String,String>> data){
        Datas = data;
        notifyDataSetChanged(); // 알림, ListView 갱신
    }

    @Override
    public int getCount() {
        return Datas.size();
    }

    @Override
    public Object getItem(int position) {
        return Datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the dic table id.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so no star image carries over from another
        // position.
        View view = inflater.inflate(R.layout.listview, parent, false);
        TextView word = (TextView) view.findViewById(R.id.listview_word);  // 글만 쓰니까 TextView
        TextView desc = (TextView) view.findViewById(R.id.listview_desc);
        final ImageView star = (ImageView) view.findViewById(R.id.listview_star); // 즐겨찾기 여부 (이미지무늬)
        // The position is stored as the tag so the click handler can find its row in Datas.
        star.setTag(pos);

        // 값을 입력합니다.
        word.setText(Datas.get(pos).get("word"));
        desc.setText(Datas.get(pos).get("desc"));

        // Any value other than "0", such as "1", shows a filled star.
        if(Datas.get(pos).get("star").equals("0")) // 아직 즐겨찾기 안했을 때는 → 빈 별
            star.setImageResource(android.R.drawable.star_big_off);
        else // 즐겨찾기 한 경우에는 꽉찬 별
            star.setImageResource(android.R.drawable.star_big_on);

        // 즐겨찾기 여부 Listener 부여
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView imageview = (ImageView)v;
                imageview.setImageResource(android.R.drawable.star_big_on);

                final int tag = (int)v.getTag();

                // 즐겨찾기를 눌렀으므로 Data 에 표기된 값에 따라 토글됩니다.

                if(Datas.get(tag).get("star").equals("1")){ // 즐겨찾기 사용상태이면
                    // The map is updated first, so wordSetStar receives the new "0". The update
                    // hits every dic row with the same word, desc and book.
                    Datas.get(tag).put("star", "0");
                    mDb.wordSetStar(Datas.get(tag).get("word"), Datas.get(tag).get("desc"),
                            Datas.get(tag).get("star"), num); // 즐겨찾기 여부 DB로 저장
                    imageview.setImageResource(android.R.drawable.star_big_off);
                    // 즐겨찾기를 해제하고, 빈별로 그림을 바꿉니다.
                }
                else { // 즐겨찾기 미사용 상태이면
                    // Any stored value other than "1" lands here and becomes "1".
                    Datas.get(tag).put("star", "1");
                    mDb.wordSetStar(Datas.get(tag).get("word"), Datas.get(tag).get("desc"),
                            Datas.get(tag).get("star"),num); // 즐겨찾기 여부 DB로 저장
                    imageview.setImageResource(android.R.drawable.star_big_on);
                    // 즐겨찾기를 신청하고, 꽉찬 별로 그림을 바꿉니다.
                }

            }
        });

        return view;
    }
}
