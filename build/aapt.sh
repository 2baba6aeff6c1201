#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt so that every resource keeps the id that R.java gives it
# (R.java stays the project's R): declares every id and a <public> entry for each resource that
# res/ defines, then checks aapt's own symbol table against R.java. Writes target/easytask.ap_ and
# the com/android/tools/test_config.properties that points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
r_java=src/main/java/com/beltalin/easytask/R.java
out=target/aapt
rm -rf "$out"
mkdir -p "$out/res" target/test-classes/com/android/tools
cp -r src/main/res/. "$out/res/"
mkdir -p "$out/res/values"

defined() { # type name
  case "$1" in
    id) return 0 ;;
    layout|anim|drawable) compgen -G "src/main/res/$1*/$2.*" > /dev/null && return 0 ;;
  esac
  grep -qsE "<($1|item type=\"$1\")[^>]* name=\"$2\"" src/main/res/values*/*.xml
}

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/public static final class/ { type = $5 }
       /public static final int/ { split($5, a, "[=;]"); print type, a[1], a[2] }' "$r_java" |
  while read -r type name id; do
    [ "$type" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
    if defined "$type" "$name"; then echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"; fi
  done
  echo '</resources>'
} > "$out/res/values/zz_public.xml"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" "${assets[@]}" -I "$framework" \
  -F target/easytask.ap_ -J "$out" --output-text-symbols "$out"

# every symbol aapt made must carry R.java's value
awk 'NR == FNR { if (/public static final class/) t = $5; else if (/public static final int/) { split($5, a, "[=;]"); r[t " " a[1]] = a[2] }; next }
     $1 == "int" && r[$2 " " $3] != $4 { print "aapt id differs from R.java: " $2 " " $3 " " $4 " (R.java: " r[$2 " " $3] ")"; bad = 1 }
     END { exit bad }' "$r_java" "$out/R.txt"

root=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/easytask.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.beltalin.easytask
PROPS
