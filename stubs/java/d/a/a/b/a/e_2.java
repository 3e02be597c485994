// Stand-in for the APK expansion zip library's ZipResourceFile (obfuscated d.a.a.b.a.e_2): reads entries
// of one zip file through java.util.zip.ZipFile.
package d.a.a.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class e_2 {
    private final ZipFile zip;

    public e_2(String zipFileName) throws IOException {
        zip = new ZipFile(zipFileName);
    }

    /** getInputStream: null when the archive has no such entry. */
    public InputStream d(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry == null ? null : zip.getInputStream(entry);
    }
}
