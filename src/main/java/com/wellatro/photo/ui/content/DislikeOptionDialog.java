/*
 * Shows the reasons from the dislike_option_reasons array as a plain list. The screen finishes on
 * the first tap and reports which reason was picked.
 */
package com.wellatro.photo.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.HipuBaseActivity;

/**
 * The dislike reasons. A tap returns RESULT_OK with the reason's "option", counted from 1 (1 is
 * "not interested"); back returns nothing.
 */
public class DislikeOptionDialog extends HipuBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dislike_option_title);
        setContentView(R.layout.dislike_option_layout);
        ListView list = (ListView) findViewById(R.id.dislike_option_list);
        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dislike_option_reasons)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent data = new Intent();
                // List positions start at 0, so the first reason returns option 1 and the third
                // returns 3. The order of the string array fixes each number.
                data.putExtra("option", position + 1);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
