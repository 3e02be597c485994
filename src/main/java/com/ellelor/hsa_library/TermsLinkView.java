/*
 * Reads the agreement chosen by whichAgreement as HTML, from the path AgreementPathResolver gives,
 * and shows it as one padded, scrolling text view whose links open on tap. A path starting with
 * android_asset/ is read from the app's assets, and any other path is read as a file.
 */
package com.ellelor.hsa_library;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellelor.hsa_library.utils.AgreementPathResolver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Shows an agreement document with tappable links: 1 is the terms of use, 2 the privacy policy.
 * A copy downloaded to internal storage is preferred over the bundled asset.
 */
public class TermsLinkView extends ScrollView {
    private static final String ASSET_PREFIX = "android_asset/";

    public TermsLinkView(Context context, int whichAgreement) {
        super(context);
        TextView text = new TextView(context);
        // Turns 16 density-independent pixels into pixels; at density 2.0 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(Html.fromHtml(readAgreement(context, whichAgreement)));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        addView(text);
    }

    private static String readAgreement(Context context, int whichAgreement) {
        String path = new AgreementPathResolver(context).getAgreementPath(whichAgreement);
        StringBuilder html = new StringBuilder();
        // The prefix is cut off before the asset is opened, so android_asset/terms.html opens
        // terms.html from the assets; both streams close when the block ends.
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                : new FileInputStream(path);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            char[] buffer = new char[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = reader.read(buffer)) > 0) {
                html.append(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a read error, the text read so far is still shown, even if it is empty.
            e.printStackTrace();
        }
        return html.toString();
    }
}
