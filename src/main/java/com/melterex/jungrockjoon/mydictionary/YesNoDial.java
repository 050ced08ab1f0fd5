/*
 * Confirmation dialog for MainActivity. The state field picks its kind: reload the word cards,
 * switch between starred and all cards, or change the current word book. Before showing it, the
 * caller sets state and the matching values through one of the setters and passes the activity
 * with setActivity. This order matters because the button handlers call into that activity's
 * fields and newQuiz. Any other state shows a notice with a single dismiss button.
 */
package com.melterex.jungrockjoon.mydictionary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

public class YesNoDial extends DialogFragment {
    /**
     * One of refresh, change_star or change_book; any other value, null included, falls through to
     * the invalid-access message.
     */
    String state;
    /**
     * New starred-only setting for change_star; it must be set first, since both the message and
     * the No handler unbox it.
     */
    Boolean type;
    MainActivity mainActivity;
    Integer numOfbook;
    String bookname;
    MenuItem item;
    public void setState(String state) {
        this.state = state;
    }
    public void setStateNCurrent(String state, Boolean now){
        this.state = state;
        this.type = now;
    }
    public void setStateForChangeBook(String state, Integer num, String name, MenuItem item){
        this.state = state;
        this.numOfbook = num;
        this.item = item;
        this.bookname = name;
    }

    public void setActivity(MainActivity activity) {
        this.mainActivity = activity;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // "Yes" sits on the negative slot and "No" on the positive one, so the platform places the
        // buttons by those slots.
        if ("refresh".equals(state))
            builder.setMessage("새로고침 하시겠습니까?")

                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mainActivity.newQuiz();

                        }

                    })
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
        else if ("change_star".equals(state))
            builder.setMessage(type ? "별표된 단어로 단어카드를 보시겠습니까 ? " : "모든 단어로 단어카드를 보시겠습니까 ? ")

                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mainActivity.newQuiz();

                        }

                    })
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining puts the checkbox back to the opposite of the state it was
                            // just changed to, which undoes the user's toggle.
                            if (type){
                                mainActivity.checked.setChecked(false);
                            }
                            else {
                                mainActivity.checked.setChecked(true);
                            }

                        }

                    });
        else if("change_book".equals(state))
            builder.setMessage("단어장을 " + item.getTitle() + "로 변경하시겠습니까? " + '\n' +"(변경하면 단어 카드도 갱신됩니다.)")
                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting updates the title, the current book number and name, the
                            // menu check mark and the drawer before newQuiz runs.
                            mainActivity.setTitle("현재 단어장 : " + item.getTitle());
                            mainActivity.now_book_num = numOfbook;
                            mainActivity.now_book_name = bookname;
                            Toast.makeText(mainActivity, "단어장을 " + item.getTitle() + "로 변경하였습니다. " + '\n' +"(현재 선택된 단어장은 앱 맨위에서 확인 가능합니다.)", Toast.LENGTH_SHORT).show();
                            item.setChecked(true);
                            mainActivity.drawer.closeDrawers();
                            mainActivity.newQuiz();
                        }

                    })
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
        else
            builder.setMessage("유효하지 않은 접근입니다.")
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
        return builder.create();
    }

}
