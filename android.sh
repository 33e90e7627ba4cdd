#!/usr/bin/env bash
# Run by the Maven build (generate-sources) with the target folder: expands the AARs that
# dependency:copy-dependencies put in aar/main and aar/test into the class folders, then compiles
# src/main/res with the libraries' res through Debian's aapt into resources.ap_ and writes R for the
# app and for each library with res.
set -euo pipefail
cd "$1"
framework=/usr/share/android-framework-res/framework-res.apk
res=() packages=()
expand() { # aar, class folder
  local dir=aar/$(basename "$1" .aar)
  rm -rf "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
  return 0
}
mkdir -p classes test-classes generated-sources/r
for aar in aar/main/*.aar; do expand "$aar" classes; done
for aar in aar/test/*.aar; do
  [ -e "aar/main/$(basename "$aar")" ] || expand "$aar" test-classes
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$framework" \
  -J generated-sources/r -F resources.ap_ -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
