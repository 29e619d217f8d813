#!/bin/sh
# Builds target/ from src/main and tests it against R and BuildConfig.
set -e
j=src/main/java/com/jalmevik/app
rm -rf target
mkdir -p target/pins/values
javac -d target $j/*.java
# R.java holds the ids; each becomes a <public> pin for aapt.
awk '/class /{t=$5} / int /{n=$4; if (t == "style") gsub("_", ".", n); print t, n, $6 + 0}' $j/R.java > target/ids
{ echo '<resources>'
  while read t n i; do echo "<public type=\"$t\" name=\"$n\" id=\"$i\"/>"; done < target/ids
  echo '</resources>'; } > target/pins/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S target/pins --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_

p=0 f=0
check() { if "$@"; then p=$((p + 1)); else f=$((f + 1)); echo "FAIL: $1"; fi; }
pinned() {
  aapt dump resources target/app.ap_ > target/dump
  [ "$(wc -l < target/ids)" = "$(grep -c ' int ' $j/R.java)" ] || return 1
  while read t n i; do grep -q "$(printf 0x%08x "$i") com.jalmevik.app:$t/$n:" target/dump || return 1; done < target/ids
}
field() { sed -n "s/.* $1 = \"*\([^\";]*\)\"*;/\1/p" $j/BuildConfig.java; }
versioned() {
  aapt dump badging target/app.ap_ | grep -q "name='$(field APPLICATION_ID)' versionCode='$(field VERSION_CODE)' versionName='$(field VERSION_NAME)'"
}
check pinned
check versioned
echo "$p passed, $f failed"
[ "$f" = 0 ]
