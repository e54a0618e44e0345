/*
 * Sells a one-time upgrade product through the anjlab BillingProcessor and shows its features with
 * remotely loaded images. The buy button starts the purchase only after onBillingInitialized marks
 * billing as ready; before that, it opens a dialog offering mail or a page link instead. A
 * completed purchase shows a thanks dialog, writes a preference and swaps the purchase layout for
 * the thanks layout. onActivityResult routes purchase results back to the processor, and onDestroy
 * releases it.
 */
package com.peldevia.makilite.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.lovely.LovelyStandardDialog;
import com.peldevia.makilite.urlimageview.UrlImageViewHelper;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.ThemeUtils;

import es.dmoral.toasty.Toasty;

public class PlusActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * The product id sent to the purchase flow.
     */
    private static final String MAKIPLUS_DEFAULT = "com.peldevia.makiplus";

    BillingProcessor billingProcessor;
    FrameLayout purchaseLayout;
    LinearLayout thanksLayout;
    SharedPreferences prefs;
    /**
     * False until onBillingInitialized runs and never reset afterwards; a billing error leaves it
     * unchanged.
     */
    private boolean readyToPurchase = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ThemeUtils.setSettingsTheme(this, this);
        setContentView(R.layout.activity_plus);
        final Button finish = findViewById(R.id.finish);
        purchaseLayout = (FrameLayout) findViewById(R.id.purchase);
        thanksLayout = (LinearLayout) findViewById(R.id.thanks);
        // Billing starts up asynchronously. Until onBillingInitialized runs, the buy button
        // offers the other ways to get Plus instead of the purchase.
        billingProcessor = new BillingProcessor(this, getString(R.string.play_billing_license_key), this);
        // keep_screen defaults to true, so the screen stays on unless the user turned the option
        // off.
        if (prefs.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        finish.setOnClickListener(view -> finish());
        final ImageView ads_image = findViewById(R.id.ads_image);
        final ImageView night_image = findViewById(R.id.night_image);
        final ImageView shortcuts_image = findViewById(R.id.shortcut_image);
        final ImageView quickbar_image = findViewById(R.id.quickbar_image);
        final ImageView support_image = findViewById(R.id.support_image);
        // Each image view shows its bundled drawable as the default and loads the remote image
        // from the given address.
        UrlImageViewHelper.setUrlDrawable(ads_image, "http://images.example/Maki/nyan/no_ads.png", R.drawable.no_ads);
        UrlImageViewHelper.setUrlDrawable(night_image, "http://images.example/Maki/nyan/night_theme.png", R.drawable.night_theme);
        UrlImageViewHelper.setUrlDrawable(shortcuts_image, "http://images.example/Maki/nyan/shortcuts.png", R.drawable.shortcuts);
        UrlImageViewHelper.setUrlDrawable(quickbar_image, "http://images.example/Maki/nyan/quickbar.png", R.drawable.quickbar);
        UrlImageViewHelper.setUrlDrawable(support_image, "http://images.example/Maki/nyan/support.png", R.drawable.support);

        final Activity activity = this;
        final Button buy = (Button) findViewById(R.id.buy);
        //the button to actually make the purchase

        buy.setOnClickListener(view -> {
            // Purchase results come back through onActivityResult and then onProductPurchased or
            // onBillingError.
            if (readyToPurchase)
                billingProcessor.purchase(activity, MAKIPLUS_DEFAULT);
            else {
                LovelyStandardDialog no_plus = new LovelyStandardDialog(activity);
                final boolean night = prefs.getString("themes_preference", "").equals("darktheme");
                final boolean blue = prefs.getString("themes_preference", "").equals("bluegreydark");
                final boolean mred = prefs.getString("themes_preference", "").equals("mreddark");
                // The dialog is light only when no dark theme is chosen and auto night does not
                // apply right now; for example, theme "" with auto_night on in the daytime gives a
                // light dialog.
                final boolean light = !night && !blue && !mred && (!prefs.getBoolean("auto_night", false) || !ThemeUtils.isNightTime(this));
                no_plus.setBackgroundColorRes(light ? R.color.white : R.color.drawer_back);
                no_plus.setTopColorRes(light ? R.color.white : R.color.drawer_back);
                no_plus.setButtonsColorRes(light ? R.color.black : R.color.colorPrimary);
                no_plus.setIcon(R.drawable.love_donation);
                no_plus.setTitle(R.string.maki_plus);
                no_plus.setMessage(R.string.no_google_play);

                no_plus.setPositiveButton(R.string.feedback_mail, view1 -> {

                    // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, and the
                    // subject is the product name.
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "feedback@example.com", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.maki_plus));
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client)));
                });
                no_plus.setNegativeButton(R.string.facebook, view12 -> {
                    // Opens the page in TemplateActivity, which takes its address from the "LINK"
                    // extra.
                    Intent intent = new Intent(PlusActivity.this, TemplateActivity.class);
                    intent.putExtra("LINK", "https://m.facebook.com/examplepage/");
                    startActivity(intent);
                });

                no_plus.setNeutralButton(R.string.close, null);

                no_plus.show();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened in onCreate.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to its purchase flow; only
        // other results reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBillingInitialized() {
        // called when billing is initialized and ready
        readyToPurchase = true;
    }

    @Override
    public void onProductPurchased(@NonNull String productID, TransactionDetails details) {
        // called when a purchase has been successfully made.

        final boolean night = prefs.getString("themes_preference", "").equals("darktheme");
        final boolean blue = prefs.getString("themes_preference", "").equals("bluegreydark");
        final boolean mred = prefs.getString("themes_preference", "").equals("mreddark");

        LovelyStandardDialog play_services = new LovelyStandardDialog(this);
        // Uses the same light rule as the dialog behind the buy button.
        final boolean light = !night && !blue && !mred && (!prefs.getBoolean("auto_night", false) || !ThemeUtils.isNightTime(this));
        play_services.setBackgroundColorRes(light ? R.color.white : R.color.drawer_back);
        play_services.setTopColorRes(light ? R.color.white : R.color.drawer_back);
        play_services.setButtonsColorRes(light ? R.color.black : R.color.colorPrimary);
        play_services.setIcon(R.drawable.love_donation);
        play_services.setTitle(R.string.thanks_support);
        play_services.setMessage(R.string.thanks_more);
        play_services.setPositiveButton(R.string.ok, view -> {
            finish();
        });
        play_services.show();
        prefs.edit().putBoolean("maki_plus", false).apply();
        // The layouts are swapped at once, behind the dialog, whose OK button then closes the
        // screen.
        purchaseLayout.setVisibility(View.GONE);
        thanksLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // called when some error occurred
        Toasty.info(this, getString(R.string.unable_purchase), Toast.LENGTH_LONG, true).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Pairs with initSwipeBack in onCreate and SwipeBackHelper.onDestroy in onDestroy.
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

}
