package com.ixnorix.ezphoto;

import android.app.Activity;

public class BaseActivity extends Activity {

    /**
     * Called by each screen after setContentView. The title extra, when given, names the screen.
     */
    public void initView()
    {
        String title = getIntent().getStringExtra("title");
        if(title != null)
            setTitle(title);
    }
}
