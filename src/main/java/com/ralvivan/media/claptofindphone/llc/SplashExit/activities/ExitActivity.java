/*
 * Exit screen that shows the shared exit list in a horizontal row and returns a result code for
 * the caller to act on.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvivan.media.claptofindphone.llc.R;
import com.ralvivan.media.claptofindphone.llc.SplashExit.Global.Globals;
import com.ralvivan.media.claptofindphone.llc.SplashExit.adapter.SplashAdapter;

/**
 * Shows the exit list and asks whether to leave. Yes returns RESULT_OK; No and Back return
 * cancelled.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RecyclerView recyclerView = findViewById(R.id.rv_exit_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reads the shared exit list as it stands when this screen opens.
        recyclerView.setAdapter(new SplashAdapter(this, Globals.exitAppList));
        findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this path sets RESULT_OK. Finishing without a result, as No and Back do,
                // leaves the default RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
