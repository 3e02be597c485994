// Stand-in for Realm Java's RealmConfiguration: the file name picks the store. b(String) = name.
package io.realm;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final Object[] modules;

    RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        modules = b.modules;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private Object[] modules = new Object[0];

        /**
         * Accepts a null or empty name, where Realm's builder throws an IllegalArgumentException.
         */
        public Builder b(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long version) {
            schemaVersion = version;
            return this;
        }

        public Builder modules(Object module, Object... more) {
            modules = new Object[more.length + 1];
            modules[0] = module;
            System.arraycopy(more, 0, modules, 1, more.length);
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
