// Stand-in for an encrypted-preferences library (obfuscated d.f.a.a.c_2): a key/value store kept in plain
// SharedPreferences; the password is taken and not used.
package d.f.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public class c_2 {
    private static c_2 singleton;
    private final SharedPreferences prefs;

    c_2(Context context) {
        prefs = context.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE);
    }

    /** getSingletonInstance: only after a builder has built one with the singleton flag. */
    public static c_2 d() {
        if (singleton == null) throw new IllegalStateException("encrypted preferences not built yet");
        return singleton;
    }

    /** getString */
    public String a(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** contains */
    public boolean a(String key) {
        return prefs.contains(key);
    }

    /** edit */
    public b_2 a() {
        return new b_2(prefs.edit());
    }

    /** Builder */
    public static class a_2 {
        private final Context context;
        private boolean saveAsSingleton;

        public a_2(Context context) {
            this.context = context;
        }

        /** withEncryptionPassword */
        public a_2 a(String password) {
            return this;
        }

        /** withSaveAsSingleton */
        public a_2 a(boolean singleton) {
            saveAsSingleton = singleton;
            return this;
        }

        /** build */
        public c_2 a() {
            c_2 built = new c_2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            if (saveAsSingleton) singleton = built;
            return built;
        }
    }

    /** Editor */
    public static class b_2 {
        private final SharedPreferences.Editor editor;

        b_2(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /** putString */
        public b_2 a(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /** apply */
        public void a() {
            editor.apply();
        }
    }
}
