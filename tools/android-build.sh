#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven resolved (Maven puts no
# AAR on a class path), packs the built-in skins and lets Debian's aapt make R and the resource
# package that Robolectric reads.
#   $1 target folder   $2 local Maven repository   $3 framework-res.apk for aapt's -I
set -euo pipefail
target=$1 repo=$2 framework=$3
cd "$(dirname "$0")/.."
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" src/main/assets

# Writes "name path" for each AAR of a class-path file, the name being groupId.artifactId.
aars() {
  tr ':' '\n' < "$1" | grep '\.aar$' | while read -r aar; do
    rel=${aar#"$repo"/}; artdir=$(dirname "$(dirname "$rel")")
    echo "$(dirname "$artdir" | tr / .).$(basename "$artdir") $aar"
  done
}

# Unzips an AAR once and puts its classes.jar and libs/*.jar into the given classes folder.
unpack() {
  local name=$1 aar=$2 classes=$3 dir="$target/aar/$1"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  return 0
}

aars "$target/aar-compile.txt" > "$target/aar-compile.list"
aars "$target/aar-test.txt" | grep -v -F -x -f "$target/aar-compile.list" > "$target/aar-test.list" || true

res_args=(-S src/main/res)
packages=com.nightonke.boommenu:com.prironor.photopicker
while read -r name aar; do
  unpack "$name" "$aar" "$target/classes"
  dir="$target/aar/$name"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done < "$target/aar-compile.list"
while read -r name aar; do
  unpack "$name" "$aar" "$target/test-classes"
done < "$target/aar-test.list"

# The built-in skins (src/main/skins/<name>) become skin packages, assets skin/<name>.skin.
mkdir -p "$target/skin-assets/skin"
for skin in src/main/skins/*; do
  aapt package -f -M "$skin/AndroidManifest.xml" -S "$skin/res" -I "$framework" \
    -F "$target/skin-assets/skin/$(basename "$skin").skin"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets -A "$target/skin-assets" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  --output-text-symbols "$target" -F "$target/resources.ap_"
