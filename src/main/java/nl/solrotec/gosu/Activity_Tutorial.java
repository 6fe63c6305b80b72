/*
 * Shows a swipeable tutorial of four layouts that appears endless. The pager has 1000 positions,
 * and each one shows layout position % 4. It opens at position 400, which is page 0 with hundreds
 * of positions on either side. Page changes update a radio group and the skip button, and radio
 * taps jump back to fixed positions 400 to 403.
 */
package nl.solrotec.gosu;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class Activity_Tutorial extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager flipper;
    private RadioGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_root);

        // List order is the display order: page index = position % 4.
        List<Integer> pages = new ArrayList<>();
        pages.add(R.layout.tutorial_page_1);
        pages.add(R.layout.tutorial_page_2_play_joseki);
        pages.add(R.layout.tutorial_page_4_guess_general);
        pages.add(R.layout.tutorial_page_3_games);

        Custom_Pager_Adapter adapter = new Custom_Pager_Adapter(this, pages);
        flipper = findViewById(R.id.tutorial_switch);
        flipper.setAdapter(adapter);
        group = findViewById(R.id.radio_group);
        // 400 % 4 = 0, so the first page shows with 400 positions to the left and 599 to the
        // right.
        flipper.setCurrentItem(400);
        // The listener is added after the jump, so the first radio and button state comes from the
        // layout and not from onPageSelected.
        flipper.addOnPageChangeListener(this);
        }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // The 4 must match both the number of pages and the number of radio buttons. 403 gives 3,
        // the last page, and 404 wraps to 0.
        int page_index = position % 4;
        // Assumes the radio group's child i is the button for page i.
        int radioButtonId = this.group.getChildAt(page_index).getId();
        group.check(radioButtonId);
        update_button_skip(page_index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    /**
     * Each radio id jumps to a fixed position in the 400 to 403 block, not to the nearest copy of
     * that page. From 410, tapping the first radio smooth-scrolls back 10 pages to 400.
     */
    public void button_click(View view) {
        switch(view.getId()){
            case R.id.button_skip:
                finish();
                break;
            case R.id.radio_id_1:
                flipper.setCurrentItem(400, true);
                break;
            case R.id.radio_id_2:
                flipper.setCurrentItem(401, true);
                break;
            case R.id.radio_id_3:
                flipper.setCurrentItem(402, true);
                break;
            case R.id.radio_id_4:
                flipper.setCurrentItem(403, true);
                break;
            default:
                // Do nothing
                break;
        }
    }

    private void update_button_skip(int page_index) {
        // No branch restores the skip text, so after the last page has been shown it keeps the
        // finish text when the user swipes back.
        if (page_index == 3) {
            Button button = findViewById(R.id.button_skip);
            button.setText(getResources().getString(R.string.button_text_finish));
        }

        // Page 0 uses the accent colour, and every other page uses the primary colour.
        if (page_index == 0) {
            Button button = findViewById(R.id.button_skip);
            button.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            Button button = findViewById(R.id.button_skip);
            button.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

    }

    /**
     * Each position gets a newly inflated copy of its layout, which is removed again in
     * destroyItem. Pages keep no state between visits.
     */
    private class Custom_Pager_Adapter extends PagerAdapter {

        private final Context context;
        private final List<Integer> pages;

        private Custom_Pager_Adapter(Context context, List<Integer> list) {
            this.context = context;
            this.pages = list;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, int position) {
            // 405 % 4 = 1, so position 405 shows the second layout.
            int page_index = position % pages.size();
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the adapter must add the view itself and return it as
            // the key object for this position.
            ViewGroup layout = (ViewGroup) inflater.inflate(pages.get(page_index), collection, false);
            collection.addView(layout);
            return layout;
        }

        @Override
        public int getCount() {
            // The 1000 positions are finite, so swiping stops at 0 or 999.
            return 1000;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key returned by instantiateItem is the view itself, so identity is enough to
            // match them.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            collection.removeView((View) view);
        }
    }
}
