#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied (their classes into the
# class path folders), merges their resources with the app's through Debian's aapt into
# target/resources.ap_ (read by Robolectric), and compiles the R classes before kotlinc runs.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/gen $t/lstar $t/resources.ap_
mkdir -p $t/gen $t/classes $t/test-classes $t/lstar/res/values
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for a in $t/aars-$scope/*.aar; do
    [ $scope = test ] && [ -e $t/aars-main/$(basename "$a") ] && continue
    d=$t/aar/$scope/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out
    done
  done
done

# aapt1 reads no aapt2 <id name="x"/> tags.
sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' $t/aar/main/*/res/values*/*.xml

# android:lStar (API 31) is missing from Debian's framework-res.apk: a tiny package named android
# declares it under the id android-all gives it.
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
  > $t/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $t/lstar/res/values/attrs.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -F $t/lstar/lstar.ap_

res=()
packages=()
for d in $(ls -d $t/aar/main/*/ | sort); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I $t/lstar/lstar.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/gen -F $t/resources.ap_ 2>&1 | grep -v 'beyond type entryCount' || true
[ -f $t/resources.ap_ ] && [ -f $t/gen/com/normebex/qomoti/R.java ]
find $t/gen -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d $t/classes
