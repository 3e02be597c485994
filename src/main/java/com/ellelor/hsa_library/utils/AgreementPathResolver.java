/*
 * Resolves where an agreement HTML page lives: a copy in the app's files directory under
 * resources/agreements if that file exists, otherwise a path into the bundled assets.
 */
package com.ellelor.hsa_library.utils;

import android.content.Context;

import java.io.File;

public class AgreementPathResolver {

    private Context context;

    public AgreementPathResolver(Context context) {
        this.context = context;
    }

    private static final String agreementsPath = "resources" + File.separator + "agreements";

    private File getAgreementFile(int whichAgreement) {
        String pathname = getAgreementFileName(whichAgreement);
        return new File(getFilesSubdir(context, agreementsPath), pathname);
    }

    /**
     * An existing file gives its absolute path; otherwise the result is the relative string
     * "android_asset/<name>", with no leading slash or scheme.
     */
    public String getAgreementPath(int whichAgreement) {
        File agreementFile = getAgreementFile(whichAgreement);
        String agreementPath;
        if(agreementFile.exists()) {
            agreementPath = agreementFile.getAbsolutePath();
        } else {
            String assetPath = "android_asset/" + getAgreementFileName(whichAgreement);
            agreementPath = assetPath;
        }
        return agreementPath;
    }

    /**
     * A null subdir returns the files directory itself. The subdir may hold several levels joined
     * by separators, as agreementsPath does.
     */
    public static File getFilesSubdir(Context context, String subdir) {
        File resourcesDir = context.getFilesDir();
        String subdirPath = resourcesDir.getPath();
        if(subdir != null) {
            subdirPath += File.separator + subdir;
        }
        return new File(subdirPath);
    }

    /**
     * Agreement 2 maps to privacy_policy.html. Every other value, including 0 and negatives, falls
     * back to terms_of_use.html.
     */
    private String getAgreementFileName(int whichAgreement) {
        String filename = "terms_of_use.html"; // default
        switch (whichAgreement) {
            case 2:
                filename = "privacy_policy.html";
                break;
        }
        return filename;
    }

}
