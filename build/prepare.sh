#!/usr/bin/env bash
# Build step run by Maven before compiling: converts the support-library AARs to androidx,
# unpacks every AAR (classes into target/classes, resources for aapt), links the resources with
# Debian's aapt into R.java and the .ap_ that Robolectric reads, and relocates the Kotlin
# synthetic-views plugin for the unshaded compiler that kotlin-maven-plugin runs.
set -euo pipefail
T=target
rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen $T/classes
java -cp "$T/tools/*" build/Jetify.java $T/aars/core-0.9.6.0.aar $T/aars/library-1.4.2.aar
pkgs=com.lorvirix.axon
res=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' "$d"/res/values*/*.xml
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F $T/app.ap_
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/jarjar.rules
java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process $T/jarjar.rules \
  $T/tools/kotlin-android-extensions-*.jar $T/android-extensions.jar
