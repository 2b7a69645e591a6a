package com.braneren.toolkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;

import com.braneren.scaless.R;
import com.braneren.ui.Notifier;
import com.pinterest.pinit.PinItButton;

public class ShareToolkit {

    private static final String PINTEREST_CLIENT_ID = "YOUR_PINTEREST_PARTNER_ID";

    public static void sendEmail(Activity parent, String imageFilePath, String subject, String text) {
        try {
            Intent emailIntent = ShareToolkit.getShareIntent(imageFilePath);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            parent.startActivity(emailIntent);
        } catch (Exception e) {
            // Any exception, such as no app handling the intent, is reported as a toast instead of
            // being thrown.
            Notifier.showToast(parent, R.string.export_email_error);
        }
    }


    public static void shareOnFacebook(final FragmentActivity parent, String imageFilePath, String text) {
        Intent facebookIntent = ShareToolkit.getShareIntent(imageFilePath);
        // Restricting the intent to this package makes startActivity throw
        // ActivityNotFoundException when that app is not installed; the text goes in
        // EXTRA_SUBJECT, not EXTRA_TEXT.
        facebookIntent.setPackage("com.facebook.katana");
        facebookIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        parent.startActivity(facebookIntent);
    }

   public static void shareOnGooglePlus(Activity parent, String imageFilePath, String text) {
        Uri imageUri = ShareToolkit.getImageUri(imageFilePath);
        Intent share = ShareCompat.IntentBuilder.from(parent)
                        .setText(text)
                        .setStream(imageUri)
                        .setType("image/png")
                        .getIntent()
                        .setPackage("com.google.android.apps.plus");
        parent.startActivity(share);
    }

    private static Uri getImageUri(String imageFilePath) {
        String exportPath = "file://"+ imageFilePath;
        return Uri.parse(exportPath);
    }

    public static void shareOnInstagram(Activity parent, String imageFilePath, String text) {
        Intent instagramIntent = ShareToolkit.getShareIntent(imageFilePath);
        instagramIntent.setPackage("com.instagram.android");
        parent.startActivity(instagramIntent);
    }

    private static Intent getShareIntent(String imageFilePath) {
        String exportPath = "file://"+ imageFilePath;
        Uri exportUri = Uri.parse(exportPath);
        // For example, "chart.png" gives image/png, while any other ending, including ".PNG",
        // gives text/plain.
        String mimetype = imageFilePath.endsWith(".png") ? "image/png" : "text/plain";
        return new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, exportUri)
                .setType(mimetype);
    }

    public static void shareOnPinterest(Activity parent, String imageFilePath, String text) {
        // Partner id and debug mode are static settings on PinItButton, so they are set before
        // each button is created and clicked.
        PinItButton.setPartnerId(ShareToolkit.PINTEREST_CLIENT_ID);
        PinItButton.setDebugMode(true);
        Uri imageUri = ShareToolkit.getImageUri(imageFilePath);
        PinItButton pinButton = new PinItButton(parent);
        pinButton.setImageUri(imageUri);
        pinButton.setDescription(text);
        pinButton.performClick();
    }
}
