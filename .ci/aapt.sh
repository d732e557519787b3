#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml, res/ and assets/ with Debian's aapt into $2 (against $1,
# the framework's resources). The committed R.java stays the R class: a first pass lists the
# resources that res/ holds, and the second pins each to the id that R.java gives it
# (values/public.xml, with values/ids.xml defining the pinned ids, both written under target/).
set -euo pipefail
fw=$1 out=$2
top=$(cd "$(dirname "$0")/.." && pwd)
main=$top/src/main
gen=$top/target/aapt
rm -rf "$gen" && mkdir -p "$gen/list" "$gen/res/values"
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -M "$main/AndroidManifest.xml" -S "$main/res" -I "$fw" -F "$gen/list.ap_"
# dump lines: "spec resource 0x... com.almelix.patient:<type>/<name>: ..."; R.java lines:
# "public static final int <name> = 0x...;" under "class <type>", with a style's dots as "_"
aapt dump resources "$gen/list.ap_" | awk '$1=="spec" { split($4, a, "[:/]"); sub(/:$/, "", a[3]); print a[2], a[3] }' > "$gen/list/names"
awk 'FNR==NR { key=$1" "$2; gsub(/\./, "_", key); have[key]=$2; next }
     /static final class/ { type=$5; next }
     /public static final int / && type!="styleable" { id=$7; sub(/;$/, "", id)
       if ((type" "$5) in have) { print type, have[type" "$5], id } }' \
  "$gen/list/names" "$main/java/com/almelix/patient/R.java" > "$gen/pinned"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '{ printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", $1, $2, $3 }' "$gen/pinned"
  echo '</resources>'; } > "$gen/res/values/public.xml"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id" { printf "    <item type=\"id\" name=\"%s\" />\n", $2 }' "$gen/pinned"
  echo '</resources>'; } > "$gen/res/values/ids.xml"
aapt package -f -M "$main/AndroidManifest.xml" -S "$gen/res" -S "$main/res" --auto-add-overlay \
  -I "$fw" "${assets[@]}" -F "$out"
