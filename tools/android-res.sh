#!/bin/bash
# Android build steps Maven can't do by itself (run by exec-maven-plugin in generate-sources):
#  1. put every AAR's classes.jar on the class path (main AARs into target/classes, test-only
#     AARs such as androidx.test:monitor into target/test-classes), after Jetifier has rewritten
#     the old support-library ones;
#  2. compile src/main/res with every AAR's res/ through Debian's aapt (v1) against framework-res:
#     target/resources.ap_ and R for the app and for each library package;
#  3. make the synthetic-views compiler plugin loadable by the unshaded Kotlin compiler;
#  4. tell Robolectric where the manifest and the resource APK are.
# Usage: android-res.sh BASEDIR APP_PACKAGE KOTLIN_VERSION
set -euo pipefail
B=$1; PKG=$2; KV=$3
T=$B/target
TOOLS=$T/build-tools
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p $T/classes $T/test-classes/com/android/tools
for scope in main test; do
  rm -rf $T/aar-$scope; mkdir -p $T/aar-$scope
  for f in $T/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p $T/aar-$scope/$n
    unzip -qo "$f" -d $T/aar-$scope/$n
  done
done
# Jetifier for libraries outside androidx / material whose classes still name android.support.*
JET=()
for d in $T/aar-main/*/; do
  n=$(basename "$d")
  case "$n" in androidx.*|com.google.android.*) continue;; esac
  if [ -f "${d}classes.jar" ] && unzip -p "${d}classes.jar" | grep -a 'android/support/' >/dev/null; then
    JET+=("$T/aar-files/main/$n.aar" "$T/aar-files/jetified/$n.aar")
  fi
done
if [ ${#JET[@]} -gt 0 ]; then
  mkdir -p $T/aar-files/jetified
  "$JAVA" -cp "$TOOLS/*" $B/tools/Jetify.java "${JET[@]}"
  for ((i = 1; i < ${#JET[@]}; i += 2)); do
    n=$(basename "${JET[$i]}" .aar)
    rm -rf $T/aar-main/$n; mkdir -p $T/aar-main/$n
    unzip -qo "${JET[$i]}" -d $T/aar-main/$n
  done
fi
unjar() {  # keeps META-INF: kotlinc needs *.kotlin_module
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unjar $T/aar-main $T/classes
unjar $T/aar-test $T/test-classes
chmod -R u+rwX,go+rX $T/classes $T/test-classes

S=(-S $B/src/main/res)
PKGS=()
for d in $T/aar-main/*/; do
  [ -d "${d}res" ] && S+=(-S "${d}res")
  if [ -s "${d}R.txt" ] || { [ ! -f "${d}R.txt" ] && [ -d "${d}res" ]; }; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    # a library R kept by hand in src/main/java wins: no second one is generated
    if [ -f "$B/src/main/java/${p//.//}/R.java" ]; then continue; fi
    PKGS+=("$p")
  fi
done
GEN=$T/generated-sources/r
rm -rf $GEN; mkdir -p $GEN
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $B/src/main/AndroidManifest.xml -I $FRAMEWORK "${S[@]}" \
  -J $GEN --custom-package $PKG --extra-packages "$EXTRA" \
  -F $T/resources.ap_

"$JAVA" -cp "$TOOLS/*" $B/tools/Unshade.java $TOOLS/kotlin-android-extensions-$KV.jar $TOOLS/android-extensions-unshaded.jar

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
