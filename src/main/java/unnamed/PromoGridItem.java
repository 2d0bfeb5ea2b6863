/*
 * Builds the view for one promoted-app grid cell. getIndex selects the name, description, banner
 * and package from AppSettings lists. The item image and a blurred copy of the banner are loaded
 * into the two image views, and the store button opens the app's store listing. The view is
 * returned after it and the item image are passed to addListener.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetix.formalmansuitframe.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class PromoGridItem extends GridItemBase {
  Context context;

  public PromoGridItem(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public View createView() {
    // Create item layout.
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Inflated with no parent, so the caller attaches the returned view.
    View view = inflater.inflate(R.layout.grid_item2, null);
    ImageView imageViewbg = (ImageView) view.findViewById(R.id.mainbg);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
    TextView mainText = (TextView) view.findViewById(R.id.textView1);
    TextView subText = (TextView) view.findViewById(R.id.textView2);
      final FancyButton storeButton = (FancyButton) view.findViewById(R.id.btn_spotify);
    // getIndex() indexes the parallel AppSettings lists promoAppNames, promoDescriptions,
    // promoBannerUrls and promoPackageNames, which must share order and length.
    mainText.setText(AppSettings.promoAppNames.get(Integer.valueOf(getIndex()).intValue()));
      subText.setText(AppSettings.promoDescriptions.get(Integer.valueOf(getIndex()).intValue()));

    // Load the item image.
   ImageLoader
           .with(context)
            .load(getImage())
            .into(imageView);

      // Load the blurred background image.
      ImageLoader
              .with(context)
              .load(AppSettings.promoBannerUrls.get(Integer.valueOf(getIndex()).intValue()))
              .apply(ImageOptions.forTransformation(new BlurTransformation(25)))
              .into(imageViewbg);


      storeButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
              try {
                  // Tries the market scheme first so an installed store app opens. If no activity
                  // handles that intent, it falls back to the https store page.
                  context.startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("market://details?id="
                                  + AppSettings.promoPackageNames.get(Integer.valueOf(getIndex()).intValue()))));
              } catch (ActivityNotFoundException anfe) {
                  context.startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("https://play.google.com/store/apps/details?id="
                                  + AppSettings.promoPackageNames.get(Integer.valueOf(getIndex()).intValue()))));
              }
          }
      });

    addListener(view, imageView);

    return view;
  }
}
