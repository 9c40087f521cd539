#!/usr/bin/env bash
# Called by pom.xml: aar.sh classes|test-classes AAR...
# Unpacks each AAR, puts its classes into target/<first argument>; for the main AARs, aapt then
# makes R (the libraries' R too) and target/resources.ap_ from src/main/res and the AARs' res.
set -e
into=target/$1; shift
res=(); packages=()
for aar in "$@"; do
  dir=target/aar/$(echo "$aar" | tr / _)
  rm -rf "$dir"; mkdir -p "$dir" "$into"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$into" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
[ "$into" = target/classes ] || exit 0
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
