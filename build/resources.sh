#!/bin/bash
# Builds the app's resources with Debian's aapt2: compiles each AAR's res and src/main/res, links them against
# framework-res into resources.ap_, writes cz.dorvezo.gui.softphone.R and cz.dorvezo.gui.R, and an R for each
# library from its R.txt with the linked ids. Also unpacks the AARs' classes into the class folders.
set -euo pipefail
T=$1; FW=$2
A=$T/aapt; mkdir -p "$A/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
overlays=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$A/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    # Kotlin finds a library's top-level functions (e.g. core-ktx's extensions) through its .kotlin_module file.
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; }
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; fi
  fi
  [ -f "$d/res.zip" ] && overlays+=(-R "$d/res.zip")
done
for aar in "$T"/test-aars/*.aar; do
  unzip -q -o -p "$aar" classes.jar > "$A/test.jar" && unzip -q -o "$A/test.jar" -d "$T/test-classes" -x 'META-INF/*'
done
rm -f "$A/app.zip"; aapt2 compile --dir src/main/res -o "$A/app.zip"
gen=$A/gen; rm -rf "$gen"; mkdir -p "$gen"
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${overlays[@]}" -R "$A/app.zip" \
  -A src/main/assets --java "$gen" --extra-packages cz.dorvezo.gui \
  --output-text-symbols "$A/R.txt" -o "$A/resources.ap_"
python3 build/rgen.py "$A/R.txt" "$A/aar" "$gen"
rm -rf "$T/generated-sources/r"; cp -r "$gen" "$T/generated-sources/r"
