#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path and runs Debian's aapt to make R and resources.ap_.
set -e
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for file in "$target"/aar-files/*.aar; do
  aar="$target/aars/$(basename "$file" .aar)"
  if [ ! -d "$aar" ]; then mkdir -p "$aar"; unzip -qo "$file" -d "$aar"; fi
  case "$(basename "$aar")" in
    androidx.test*) dest="$target/test-classes" ;;
    *) dest="$target/classes" ;;
  esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  [ "$dest" = "$target/classes" ] || continue
  if [ -d "$aar/res" ]; then
    # aapt 1 rejects <id name="x"/> in values files
    grep -rl '<id name=' "$aar/res" | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
