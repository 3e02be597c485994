/*
 * Checks that getAgreementPath returns the bundled asset path until a downloaded copy exists under
 * files/resources/agreements, and then returns that file's absolute path.
 */
package com.ellelor.hsa_library.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AgreementPathResolverTest {

    @Test
    public void downloadedAgreementWinsOverTheBundledAsset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AgreementPathResolver resolver = new AgreementPathResolver(context);
        // With no downloaded files, 2 maps to the privacy policy asset and 1 to the terms asset.
        assertEquals("android_asset/privacy_policy.html", resolver.getAgreementPath(2));
        assertEquals("android_asset/terms_of_use.html", resolver.getAgreementPath(1));

        File dir = AgreementPathResolver.getFilesSubdir(context, "resources/agreements");
        dir.mkdirs();
        File terms = new File(dir, "terms_of_use.html");
        try (FileWriter out = new FileWriter(terms)) {
            out.write("<p>terms</p>");
        }
        // Once terms_of_use.html exists, 7 resolves to that file, while 2 still gets the asset
        // because no privacy file was written.
        assertEquals(terms.getAbsolutePath(), resolver.getAgreementPath(7));
        assertEquals("android_asset/privacy_policy.html", resolver.getAgreementPath(2));
    }
}
