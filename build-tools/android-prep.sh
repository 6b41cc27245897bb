#!/usr/bin/env bash
# Build step called by pom.xml (generate-sources): unpacks the AAR dependencies, puts their classes on
# the class path, runs aapt for R (the app's, net.caldetra.mea.cfg's and every library's) and the
# resources.ap_ that Robolectric reads, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1 build=$2 frameworkRes=$3
aarDir=$build/aar
mkdir -p "$aarDir" "$build/classes" "$build/test-classes/com/android/tools" "$build/src-all"

aarName() { local rel=${1#"$build"/aars/*/}; rel=${rel%/*}; echo "${rel//\//_}"; } # group_artifact_version: unique
unpack() { # $1 = aar file, $2 = classes dir
  local name; name=$(aarName "$1")
  local dest=$aarDir/$name
  if [ ! -f "$dest/.done" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$1" -d "$dest"
    touch "$dest/.done"
  fi
  if [ ! -f "$dest/.expanded-$(basename "$2")" ]; then
    [ -f "$dest/classes.jar" ] && unzip -q -o "$dest/classes.jar" -d "$2"
    for jar in "$dest"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
    touch "$dest/.expanded-$(basename "$2")"
  fi
}

declare -A mainAars=()
# main AAR classes go to aar-classes (on the Kotlin class path: kotlinc ignores classes it finds in its own
# output folder) and from there to classes (javac, tests)
mkdir -p "$build/aar-classes"
while IFS= read -r aar; do mainAars[$(aarName "$aar")]=1; unpack "$aar" "$build/aar-classes"; done \
  < <(find "$build/aars/main" -name '*.aar' 2>/dev/null | sort)
if [ ! -f "$build/aar-classes/.kotlin-marks" ]; then
  cp -r -n "$build/aar-classes/." "$build/classes/"
  python3 "$base/build-tools/kotlin-android-jar.py" --dir "$build/aar-classes"
  touch "$build/aar-classes/.kotlin-marks"
fi
while IFS= read -r aar; do
  [ -n "${mainAars[$(aarName "$aar")]:-}" ] || unpack "$aar" "$build/test-classes"
done < <(find "$build/aars/test" -name '*.aar' 2>/dev/null | sort)

# aapt: the app's resources first, then each main AAR's; R for every package
resArgs=(-S "$base/src/main/res")
packages=(net.caldetra.mea.cfg)
for aar in "${!mainAars[@]}"; do
  dest=$aarDir/$aar
  [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ] && resArgs+=(-S "$dest/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p "$base/src/main/res"
# assets: the main AARs' (as Android's build merges them), src/main/assets, the fonts of build-tools/fonts.txt
rm -rf "$build/assets"; mkdir -p "$build/assets/fonts"
for aar in "${!mainAars[@]}"; do [ -d "$aarDir/$aar/assets" ] && cp -r "$aarDir/$aar/assets/." "$build/assets/"; done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$build/assets/"
grep -v '^#' "$base/build-tools/fonts.txt" | while read -r name font; do cp "$font" "$build/assets/fonts/$name"; done
python3 "$base/build-tools/icon-font.py" "$build/assets/fonts/icomoon.ttf"  # the icon font's code points (fonts.txt)
assetArgs=(-A "$build/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$frameworkRes" "${resArgs[@]}" \
  --extra-packages "$extra" -J "$build/src-all" -F "$build/resources.ap_" "${assetArgs[@]}"

# android-all for the Kotlin compiler (see kotlin-android-jar.py)
androidAll=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
[ "$build/android-all-kotlin.jar" -nt "$base/build-tools/kotlin-android-jar.py" ] || python3 "$base/build-tools/kotlin-android-jar.py" "$androidAll" "$build/android-all-kotlin.jar"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=net.caldetra.mea
PROPS
