#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes in target/classes, links the app's resources with theirs through
# Debian's aapt (packages aapt and android-framework-res) and tells Robolectric where the result is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/gen-r
mkdir -p $T/aar $T/gen-r $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads neither the short id form, android:lStar nor formats on android attributes.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J $T/gen-r \
  --extra-packages "$extra" -F $T/resources.ap_ 2> >(grep -v "nothing matches overlay" >&2)
# The app's R is the committed one.
rm -f $T/gen-r/com/selrilor/sands/R.java
# androidx.core reads ColorStateListItem_android_lStar, whose attribute was dropped above.
grep -rl 'ColorStateListItem_lStar' $T/gen-r | xargs -r sed -i -E \
  's#(public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\3;#'
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selrilor.sands
P
