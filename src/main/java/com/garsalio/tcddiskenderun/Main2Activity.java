/*
 * Shows three swipeable pages in the pager from activity_main2: position 0 gets a Tarife fragment,
 * 1 a CalismaSaati and any other a Bilgi, with tab titles picked by the same position.
 */
package com.garsalio.tcddiskenderun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class Main2Activity extends AppCompatActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new Tarife();
                } else if (position == 1) {
                    return new CalismaSaati();
                } else {
                    return new Bilgi();
                }
            }

            @Override
            public int getCount() {
                // Caps positions at 0 to 2, which keeps the title array in range; a fourth page
                // needs a title too, or getPageTitle(3) throws.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return new String[]{"Tarife", "Çalışma Saati", "Bilgi"}[position];
            }
        });
    }
}
