package com.lanbetix.formalmansuitframe;

import android.app.Activity;
import android.os.Bundle;

import com.daimajia.slider.library.SliderLayout;

import unnamed.AppSettings;
import unnamed.PromoGridItem;

/**
 * The gift button's screen: one PromoGridItem slide per promo app the splash screen stored in
 * AppSettings.
 */
public class ActivityMainGift extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gift);

        SliderLayout giftSlider = (SliderLayout) findViewById(R.id.gift_slider);
        // promoAppNames sets the count, but promoIconUrls is read by the same index, so both lists
        // must be parallel and at least as long.
        for (int i = 0; i < AppSettings.promoAppNames.size(); i++) {
            // The item reads its app from the AppSettings lists by the index in its description;
            // its image is the app's icon.
            PromoGridItem item = new PromoGridItem(this);
            item.setImageUrl(AppSettings.promoIconUrls.get(i));
            item.setDescription(i + "");
            giftSlider.addSlider(item);
        }
    }
}
