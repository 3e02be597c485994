// Stand-in for the support library's @Nullable (obfuscated as `G`).
package android.support.annotation;

public @interface G {}
