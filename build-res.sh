#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks every AAR that target/aars holds, puts its classes in
# target/classes, and makes R and target/resources.ap_ with Debian's aapt from the app's res and
# the AARs' res. $1 is the framework-res.apk to link against.
set -e
cd target
mkdir -p classes aar generated-sources/r
res=(-S ../src/main/res)
packages=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I "$1" -J generated-sources/r -F resources.ap_ ${extra:+--extra-packages "$extra"}
