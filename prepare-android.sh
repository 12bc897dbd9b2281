#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aar, puts their classes on the class path, and has aapt make R and the
# resource table (target/resources.ap_) from src/main/res and each AAR's res.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res_args=(-S src/main/res)
packages=(com.elnoren com.elnoren.reader com.elnoren.scan com.elnoren.email com.fanzhou)
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  dest=$T/classes
  case $(basename "$dir") in androidx.test.*) dest=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done
# apklibs (ViewPagerIndicator): the sources the app uses go to a generated source root (its
# IcsLinearLayout no longer compiles against SDK 35), the res to aapt
for apklib in $T/aar/*.apklib; do
  [ -f "$apklib" ] || continue
  dir=${apklib%.apklib}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$apklib" -d "$dir"
  mkdir -p $T/generated-sources/r/com/viewpagerindicator
  cp "$dir"/src/com/viewpagerindicator/{PageIndicator,CirclePageIndicator}.java $T/generated-sources/r/com/viewpagerindicator/
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
