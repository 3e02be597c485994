// Stand-in for an encrypted-preferences library: a key/value store kept in plain
// SharedPreferences; the password is taken and not used.
package com.pddstudio.preferences.encrypted;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedPreferences {
    private static EncryptedPreferences singleton;
    private final SharedPreferences prefs;

    EncryptedPreferences(Context context) {
        prefs = context.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE);
    }

    /** getSingletonInstance: only after a builder has built one with the singleton flag. */
    public static EncryptedPreferences getSingletonInstance() {
        if (singleton == null) throw new IllegalStateException("encrypted preferences not built yet");
        return singleton;
    }

    /** getString */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /** contains */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /** edit */
    public EncryptedEditor edit() {
        return new EncryptedEditor(prefs.edit());
    }

    /** Builder */
    public static class Builder {
        private final Context context;
        private boolean saveAsSingleton;

        public Builder(Context context) {
            this.context = context;
        }

        /** withEncryptionPassword */
        public Builder withEncryptionPassword(String password) {
            return this;
        }

        /** withSaveAsSingleton */
        public Builder withSaveAsSingleton(boolean singleton) {
            saveAsSingleton = singleton;
            return this;
        }

        /** build */
        public EncryptedPreferences build() {
            EncryptedPreferences built = new EncryptedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            if (saveAsSingleton) singleton = built;
            return built;
        }
    }

    /** Editor */
    public static class EncryptedEditor {
        private final SharedPreferences.Editor editor;

        EncryptedEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /** putString */
        public EncryptedEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /** apply */
        public void apply() {
            editor.apply();
        }
    }
}
