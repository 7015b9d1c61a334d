#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes),
# generates R with Debian's aapt and writes the resource config that Robolectric reads.
set -e
base="$1"; out="$2"
aars="$out/aar"; exploded="$out/aar-exploded"; classes="$out/classes"; testClasses="$out/test-classes"
mkdir -p "$exploded" "$classes" "$testClasses" "$out/generated-sources/r"
resArgs=(); assets="$out/aar-assets"; rm -rf "$assets"; mkdir -p "$assets"; packages="com.mitatro.onemap:com.mitatro.onemap.commonkit:com.mitatro.onemap.firkit"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir="$exploded/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
  fi
  [ -f "$dir/classes.jar" ] && (cd "$classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*')
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resArgs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resArgs[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/onemap.ap_" \
  --extra-packages "$packages"
mkdir -p "$testClasses/com/android/tools" "$classes/assets"
cat > "$testClasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/onemap.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.soltazo.onemap
PROPS
cp -u /usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf "$classes/assets/DroidSansFallback.ttf"
