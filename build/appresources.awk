# Writes AppResources from aapt's R.java: the same ids under the nested class names the code uses.
BEGIN {
  names["string"] = "StringRes StringResources"; names["id"] = "IdRes"; names["layout"] = "LayoutRes"
  names["drawable"] = "DrawableRes"; names["color"] = "ColorRes"; names["dimen"] = "DimenRes"
  names["array"] = "ArrayRes"; names["bool"] = "BoolResources"; names["integer"] = "ResourceIntegers"
  names["style"] = "StyleRes"; names["xml"] = "XmlRes"; names["raw"] = "raw"
}
/^public final class R \{/ { print "public final class AppResources {"; next }
/^    public static final class [a-z]+ \{/ { kind = $5; body = ""; next }
kind != "" && /^    \}/ {
  n = split(names[kind], list, " ")
  for (i = 1; i <= n; i++) print "    public static final class " list[i] " {\n" body "    }"
  kind = ""; next
}
kind != "" { body = body $0 "\n"; next }
{ print }
