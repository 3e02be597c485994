// Stand-in for the support library's @NonNull (obfuscated as `F`).
package android.support.annotation;

public @interface F {}
