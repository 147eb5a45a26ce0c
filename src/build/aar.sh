#!/usr/bin/env bash
# Run by Maven before compiling (pom.xml, exec-maven-plugin): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), and links the app's resources
# with theirs in one aapt call, which writes the R classes and target/resources.ap_.
# Arguments: the aapt command and the framework-res.apk to link against.
set -euo pipefail
aapt=$1 framework=$2
cd "$(dirname "$0")/../.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
"$aapt" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_
