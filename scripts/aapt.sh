#!/bin/bash
# Runs Debian's aapt (v1) over src/main/res + the res/ of every library AAR (unpacked by android-deps into
# android-deps/target/aars); writes target/resources.ap_ and R.java for com.ml.soompi
# and for every library package; the assets are the app's and the libraries'.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" $T/aars; mkdir -p "$GEN" $T/aars
for f in android-deps/target/aars/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$T/aars/$n"; (cd "$T/aars/$n" && jar xf "$OLDPWD/$f" res assets AndroidManifest.xml)
done
# aapt v1 rejects re-declaring a framework attr with a format, and aapt2's short <id name="x"/> form
find $T/aars/*/res -path '*/values*/*.xml' -exec sed -i -E \
  -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
  -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' {} +
S_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 rejects forward references (@id/x used above android:id="@+id/x"): pre-declare the libraries' ids
IDS=$T/aapt-ids/res/values; rm -rf $T/aapt-ids; mkdir -p $IDS
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' $T/aars/*/res | sed 's/@+id\///' | sort -u | sed 's/.*/<item type="id" name="&"\/>/'
  echo '</resources>'; } > $IDS/aapt_forward_ids.xml
S_ARGS+=(-S $T/aapt-ids/res)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# the app's assets and the libraries' (e.g. threetenabp's time zone data) in one folder
rm -rf $T/merged-assets; mkdir -p $T/merged-assets
for d in $T/aars/*/assets src/main/assets; do [ -d "$d" ] && cp -r "$d"/. $T/merged-assets/; done
ASSETS=(-A $T/merged-assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${S_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F $T/resources.ap_
