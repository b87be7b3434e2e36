/*
 * Hosts a ViewPager whose pages come from a StickersFragmentPagerAdapter. The adapter is built
 * from the sticker names that DataUtil.loadNameStickers returns for this context.
 */
package cydaRix.photo.frame.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import cydaRix.photo.frame.R;
import cydaRix.photo.frame.adapters.StickersFragmentPagerAdapter;
import cydaRix.photo.frame.utils.DataUtil;

/**
 * One page of stickers per folder under assets/stickers; a tapped sticker is returned as "result".
 */
public class StickersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The name list is loaded once, when the activity is created, and handed to the adapter.
        viewPager.setAdapter(new StickersFragmentPagerAdapter(getSupportFragmentManager(),
                DataUtil.loadNameStickers(this)));
    }
}
