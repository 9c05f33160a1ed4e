/*
 * Builds and shows a rating dialog with a message, a rating bar, a rate button, four animated
 * logos and a do-not-show checkbox, all in one custom font loaded from assets. Choices are stored
 * in the "DUPLICATE_PHOTOS_FINDER" preferences under "donotshow" and "rate". A rating above 3
 * records "rate" and opens this app's store listing; a lower rating opens a different listing.
 * Either way the dialog is dismissed and the activity finished, as the rate button also does. Each
 * logo opens its own listing without closing anything.
 */
package app.dedup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;

public class RateDialog {

    
    /**
     * The context must be an Activity, because the rate button and rating handlers cast it and
     * call finish.
     */
    public static void showRateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.user_rating);
        dialog.setCancelable(true);
        // The font is loaded once and shared by every text view and button in the dialog.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/ostri_ori_regular.ttf");


        TextView txtRate=(TextView)dialog.findViewById(R.id.textRate);
        TextView txtThanks=(TextView)dialog.findViewById(R.id.text);
        txtRate.setText("Please give Duplicate Photos Remover"+ " , "+"FIVE stars. Thanks for your support!");

        txtRate.setTypeface(typeface);
        txtThanks.setTypeface(typeface);

        // A transparent window background lets only the layout's own background show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnRate=(Button)dialog.findViewById(R.id.rateButton);
        btnRate.setTypeface(typeface);

        RatingBar ratingBar=(RatingBar)dialog.findViewById(R.id.ratingBar);


        final ImageView fitnessLogo=(ImageView)dialog.findViewById(R.id.logo_fitness);
        final ImageView pencilLogo=(ImageView)dialog.findViewById(R.id.logo_pencil);
        final ImageView ringtoneLogo=(ImageView)dialog.findViewById(R.id.logo_ringtone);
        final ImageView waterLogo=(ImageView)dialog.findViewById(R.id.logo_water);

        final CheckBox doNotShowCheck=(CheckBox)dialog.findViewById(R.id.doNotShow);

        // All four logos start the same Animation object together.
        Animation	anim = AnimationUtils.loadAnimation(context, R.anim.zoomout);
        fitnessLogo.startAnimation(anim);
        pencilLogo.startAnimation(anim);
        ringtoneLogo.startAnimation(anim);
        waterLogo.startAnimation(anim);

        // Both listeners below share this editor, and commit writes synchronously.
        final SharedPreferences.Editor editor = context.getSharedPreferences("DUPLICATE_PHOTOS_FINDER", Context.MODE_PRIVATE).edit();
        // Made visible here regardless of the layout's own visibility setting.
        doNotShowCheck.setVisibility(View.VISIBLE);
        doNotShowCheck.setTypeface(typeface);
        doNotShowCheck.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Saves the current checked state on every click, so unchecking after checking
                // writes false back.
                editor.putBoolean("donotshow", doNotShowCheck.isChecked());
                editor.commit();
            }
        });

        // From Lollipop up, every clickable view gets the theme's selectableItemBackground as its
        // background. Older versions use the image_selector drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            TypedArray typedArray = context.obtainStyledAttributes(new int[] { R.attr.selectableItemBackground });
            // Falls back to 0 if the theme lacks the attribute; setBackgroundResource(0) then
            // clears the background.
            int resultid = typedArray.getResourceId(0, 0);

            btnRate.setBackgroundResource(resultid);
            ratingBar.setBackgroundResource(resultid);
            fitnessLogo.setBackgroundResource(resultid);
            pencilLogo.setBackgroundResource(resultid);
            ringtoneLogo.setBackgroundResource(resultid);
            waterLogo.setBackgroundResource(resultid);
            doNotShowCheck.setBackgroundResource(resultid);

            // Recycled only after the resource id has been read and applied.
            typedArray.recycle();

        } else {

            btnRate.setBackgroundResource(R.drawable.image_selector);
            ratingBar.setBackgroundResource(R.drawable.image_selector);
            fitnessLogo.setBackgroundResource(R.drawable.image_selector);
            pencilLogo.setBackgroundResource(R.drawable.image_selector);
            ringtoneLogo.setBackgroundResource(R.drawable.image_selector);
            waterLogo.setBackgroundResource(R.drawable.image_selector);
            doNotShowCheck.setBackgroundResource(R.drawable.image_selector);

        }

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate button opens no store; it only closes the dialog and finishes the host
                // activity.
                dialog.dismiss();
                Activity activity = (Activity) context;
                activity.finish();

            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // A rating of 4.0 takes this branch; 3.0 or lower takes the else branch.
                if(rating>3){
                    String url = "market://details?id=com.jaldelio.duplicatephotofileremover";
                    Uri uri = Uri.parse(url);
                    Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);

                // NEW_DOCUMENT with MULTIPLE_TASK launches the store in its own task, and
                // NO_HISTORY keeps it off the back stack once the user leaves it.
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // "rate" is written only on this branch, and before the launch, so it is saved
                // even if no handler is found.
                editor.putBoolean("rate", true);
                editor.commit();
                try {
                    context.startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.jaldelio.duplicatephotofileremover")));
                }
                dialog.dismiss();
                Activity activity = (Activity) context;
                activity.finish();
            }else
                {
                    // Ratings of 3 or less open the same listing the water logo opens, not this
                    // app's page, and do not set "rate".
                    String url = "market://details?id=com.supercam.hdcameradslr";
                    Uri uri = Uri.parse(url);
                    Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);
            intentRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(intentRate);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.supercam.hdcameradslr")));
            }
            dialog.dismiss();
            Activity activity = (Activity) context;
            activity.finish();
            }

                }
        });

        // The logo handlers differ only in the listing they open. Each uses the same
        // market-then-web fallback and leaves the dialog open.
        fitnessLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "market://details?id=com.JaldeLio.Photo.Editor.Pip.Camera";
                Uri uri = Uri.parse(url);
                Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.JaldeLio.Photo.Editor.Pip.Camera")));
                }
            }
        });

        pencilLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url = "market://details?id=com.jaldelio.NewJewelStar2017";
                Uri uri = Uri.parse(url);
                Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.jaldelio.NewJewelStar2017")));
                }
            }
        });

        ringtoneLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url = "market://details?id=com.jaldelio.pixel.effect.editor";
                Uri uri = Uri.parse(url);
                Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.jaldelio.pixel.effect.editor")));
                }
            }
        });
        waterLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url = "market://details?id=com.supercam.hdcameradslr";
                Uri uri = Uri.parse(url);
                Intent intentRate = new Intent(Intent.ACTION_VIEW, uri);
                intentRate.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.supercam.hdcameradslr")));
                }
            }
        });


        // Every listener is wired before the dialog is shown.
        dialog.show();
    }

}
