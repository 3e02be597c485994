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

    /** Only after a builder has built one with the singleton flag. */
    public static EncryptedPreferences getSingletonInstance() {
        if (singleton == null) throw new IllegalStateException("encrypted preferences not built yet");
        return singleton;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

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

        public Builder withEncryptionPassword(String password) {
            return this;
        }

        public Builder withSaveAsSingleton(boolean singleton) {
            saveAsSingleton = singleton;
            return this;
        }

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

        public EncryptedEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
